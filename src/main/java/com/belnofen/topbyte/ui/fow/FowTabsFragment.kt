/*
 * Hosts a two-tab pager of follower pages below a header showing the signed-in user's avatar and
 * name. The header follows the activity-scoped ProfileViewModel obtained in onAttach. A null user
 * shows the logged-out image and text and leaves the avatar clickable to open the login page. A
 * present user shows the loaded avatar and username and turns the click off.
 */
package com.belnofen.topbyte.ui.fow

import android.annotation.SuppressLint
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.belnofen.topbyte.account.UserInfo
import com.belnofen.topbyte.viewmodel.ProfileViewModel
import com.onebyte.top.R

class FowTabsFragment : BaseFragment() {

	private var profileViewModel: ProfileViewModel? = null

	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
		super.onViewCreated(view, savedInstanceState)
		setupTabs()
		// The defaults set after this call are not overwritten by it. LiveData delivers to this
		// observer only once the view lifecycle reaches STARTED, which happens after onViewCreated
		// returns.
		profileViewModel?.userInfo()?.observe(viewLifecycleOwner, object : Observer<UserInfo?> {
			@SuppressLint("CheckResult")

			override fun onChanged(userInfo: UserInfo?) {
				if (userInfo == null) {
					view.findViewById<ImageView>(R.id.iv_avatar).setImageResource(R.mipmap.avatar_logged_out)
					view.findViewById<TextView>(R.id.tv_username).text = "LOG IN FIRST"
					view.findViewById<ImageView>(R.id.iv_avatar).isClickable = true
				} else {
					Glide.with(this@FowTabsFragment)
						.load(userInfo.avatarUrl())
						.placeholder(R.mipmap.avatar_placeholder)
						.apply(RequestOptions.circleCropTransform())
						.into(view.findViewById<ImageView>(R.id.iv_avatar))
					view.findViewById<TextView>(R.id.tv_username).text = userInfo.username()
					view.findViewById<ImageView>(R.id.iv_avatar).isClickable = false
				}
			}
		})
		view.findViewById<ImageView>(R.id.iv_avatar).setImageResource(R.mipmap.avatar_logged_out)
		view.findViewById<TextView>(R.id.tv_username).text = "LOG IN FIRST"
		view.findViewById<ImageView>(R.id.iv_avatar).setOnClickListener { openLoginPage() }
	}

	/**
	 * Titles are indexed by pager position, so their order must match the pages in
	 * FowPagerAdapter: 0 is FowFragment and 1 is GoldenFowFragment.
	 */
	private val tabTitles = arrayListOf("Follower", "Golden Follower")

	private fun setupTabs() {
		// requireView is valid here because setupTabs is only called from onViewCreated, after the
		// view exists.
		val pager = requireView().findViewById<ViewPager2>(R.id.vp_fow)
		pager.adapter = FowPagerAdapter(this)
		TabLayoutMediator(
			requireView().findViewById<TabLayout>(R.id.tl_fow),
			requireView().findViewById<ViewPager2>(R.id.vp_fow)
		) { tab, position ->
			tab.text = tabTitles[position]
		}.attach()
	}

	class FowPagerAdapter(fragment: Fragment) : FragmentStateAdapter(fragment) {
		/**
		 * Both pages are created once, when the adapter is built, and createFragment returns them
		 * by index.
		 */
		private val pages = arrayListOf<Fragment>(
			FowFragment.newInstance(),
			GoldenFowFragment.newInstance()
		)

		override fun getItemCount(): Int = pages.size

		override fun createFragment(position: Int): Fragment = pages[position]
	}

	override fun onCreateView(
		inflater: LayoutInflater,
		container: ViewGroup?,
		savedInstanceState: Bundle?
	): View? = inflater.inflate(R.layout.fragment_fow_tabs, container, false)

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
	}

	companion object {
		fun newInstance(): FowTabsFragment = FowTabsFragment()
	}

	override fun onAttach(context: Context) {
		super.onAttach(context)
		// The ViewModel is scoped to the activity, so this fragment shares the same
		// ProfileViewModel instance with any other code that uses the activity as owner.
		profileViewModel = activity?.let { ViewModelProvider(it).get(ProfileViewModel::class.java) }
	}

	override fun onDestroyView() {
		super.onDestroyView()
	}
}
