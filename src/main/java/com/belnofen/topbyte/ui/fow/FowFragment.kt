/*
 * Shows a list of follow products taken from the config, plus a free-follow icon and a redirect
 * banner whose state depends on login and VIP status. onAttach registers three LiveData observers
 * (config, user data, login response); they refill the adapter and refresh the icon and banner.
 * onViewCreated binds the list and the icon's click handler. Tapping a product or the icon follows
 * the same routing: VIP users get the VIP dialog, users who need a login log in first, and the
 * rest act at once. The fragment replaces the adapter's item list whole on every config update.
 */
package com.belnofen.topbyte.ui.fow

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import api.Config

import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.blankj.utilcode.util.ToastUtils
import com.belnofen.topbyte.account.AuthManager
import com.belnofen.topbyte.account.DialogHelper
import com.belnofen.topbyte.account.Services
import com.belnofen.topbyte.data.ApiRepository
import com.belnofen.topbyte.util.BrowserLauncher
import com.belnofen.topbyte.viewmodel.ConfigViewModel
import com.belnofen.topbyte.viewmodel.LoginViewModel
import com.onebyte.top.R
import com.umeng.analytics.MobclickAgent

import kotlinx.coroutines.launch

class FowFragment : BaseFragment() {

    private var configViewModel: ConfigViewModel? = null
    private var loginViewModel: LoginViewModel? = null
    /**
     * Lets the show_direct_banner analytics event fire once per fragment instance, although
     * showBanner runs from three different observers.
     */
    private var bannerShown = false

    private val adapter = FowProductAdapter(this)

    /**
     * Shows the icon only while free follow is enabled, with a blue background for VIP users and
     * orange for the rest. Otherwise the icon is removed from layout with GONE.
     */
    private fun updateFreeFowIcon() {
        if (AuthManager.isFreeFowEnabled()) {
            requireView().findViewById<ImageView>(R.id.iv_free_fow).visibility = View.VISIBLE
            if (AuthManager.isVip()) {
                requireView().findViewById<ImageView>(R.id.iv_free_fow)
                    .setBackgroundResource(R.mipmap.bg_top_icon_blue)
            } else {
                requireView().findViewById<ImageView>(R.id.iv_free_fow)
                    .setBackgroundResource(R.mipmap.bg_top_icon_orange)
            }
        } else {
            requireView().findViewById<ImageView>(R.id.iv_free_fow).visibility = View.GONE
        }
    }

    /**
     * Does nothing when the banner is hidden or no redirect URL is configured. The elvis return
     * covers a null config or URL, and the next check covers an empty URL. Once shown, the banner
     * stays visible because nothing here hides it again.
     */
    private fun showBanner() {
        if (ApiRepository.isBannerHidden()) {
            return
        }
        val redirect = ApiRepository.redirectConfigs()?.bannerRedirect
        val url = redirect?.url ?: return
        if (url.isNullOrEmpty()) {
            return
        }
        if (!bannerShown) {
            MobclickAgent.onEvent(context, "show_direct_banner")
        }
        bannerShown = true
        requireView().findViewById<View>(R.id.banner_redirect).visibility = View.VISIBLE
        Glide
            .with(this)
            .load(redirect.iconUrl)
            .transform(RoundedCorners(18))
            .into(requireView().findViewById<ImageView>(R.id.iv_app_icon))
        // The click listener is replaced on every call, so the banner always opens the URL from
        // the most recent config.
        requireView().findViewById<View>(R.id.banner_redirect).setOnClickListener {
            context?.let {
                BrowserLauncher.open(it, redirect.url)
            }
        }
    }

    /**
     * Does nothing when the fragment has no fragment manager. The FollowRequest dialog is created
     * first and closed on each outcome below.
     */
    private fun requestFreeFow() {
        fragmentManager?.let { manager ->
            val followDialog = FollowRequest.newInstance(manager)
            // Users who need a login are logged in first, and the free order is requested only
            // when the login result arrives; a null login response requests nothing and closes the
            // waiting dialog.
            if (AuthManager.needsLogin()) {
                val userInfo = Services.LoginPage.currentUserInfo()
                ApiRepository
                    .loginWith(userInfo)
                    .observe(this@FowFragment) { response ->
                        if (response == null) followDialog.dismiss()
                        response?.apply {
                            lifecycleScope.launch {
                                val orderResp = ApiRepository.requestFreeOrder()
                                // The request has finished, close the waiting dialog
                                followDialog.dismiss()
                                // A code of 0 is treated as success. Any other code, or a null
                                // response, falls through to the toast with the server message.
                                if (orderResp?.code == 0) {
                                    // The follow-up dialog is launched from the confirm dialog's
                                    // own scope and host activity, so it is skipped if that dialog
                                    // has already left its activity.
                                    FreeFowDialog.show(manager).let { dialog ->
                                        dialog.onConfirm = {
                                            dialog.lifecycleScope.launch {
                                                dialog.activity?.let { host ->
                                                    DialogHelper.showDialog(host)
                                                }
                                            }
                                        }
                                    }
                                    MobclickAgent.onEvent(
                                        context,
                                        "get_free_follow",
                                        mapOf("at" to "fow_banner")
                                    )
                                } else {
                                    ToastUtils.showShort(orderResp?.message)
                                }
                            }
                        }
                    }
            } else {
                // This path repeats the order request above without a login step.
                lifecycleScope.launch {
                    val resp = ApiRepository.requestFreeOrder()
                    followDialog.dismiss()
                    if (resp?.code == 0) {
                        FreeFowDialog.show(manager).let { dialog ->
                            dialog.onConfirm = {
                                dialog.lifecycleScope.launch {
                                    dialog.activity?.let { host ->
                                        DialogHelper.showDialog(host)
                                    }
                                }
                            }
                        }
                        MobclickAgent.onEvent(context, "get_free_follow",
                            mapOf("at" to "fow_banner"))
                    } else {
                        ToastUtils.showShort(resp?.message)
                    }
                }
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        // Inflated with attachToRoot false, because the fragment system adds the view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_fow, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // LinearLayoutManager defaults to a vertical list.
        requireView().findViewById<RecyclerView>(R.id.rv_fow_product).apply {
            layoutManager = LinearLayoutManager(this@FowFragment.context)
        }.adapter = adapter
        // VIP users are sent to the VIP dialog instead of a free-follow request.
        requireView().findViewById<ImageView>(R.id.iv_free_fow).setOnClickListener {
            if (AuthManager.isVip()) {
                showVipDialog()
            } else {
                requestFreeFow()
            }
        }
    }

    fun toPurchase(product: Config.Product) {
        // The purchase runs in the fragment's lifecycleScope, so it is cancelled if the fragment
        // is destroyed mid-call.
        lifecycleScope.launch {
            // Throws if no token is stored; callers reach here only after a successful login or when
            // no login is needed.
            val token = ApiRepository.token()!!
            val userInfo = Services.LoginPage.currentUserInfo()
            purchaseProduct(token, product, userInfo, null, null)
        }
    }


    /**
     * The observers are registered here with the fragment as lifecycle owner, not the view. They
     * therefore survive view recreation, and LiveData delivers to them only while the fragment is
     * started, after its view exists.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        configViewModel =
            ViewModelProvider(this)[ConfigViewModel::class.java].apply {
                // config may be null, in which case the list stays empty. Otherwise each emission
                // clears the items and replaces them with the new followList before notifying the
                // adapter.
                config?.observe(this@FowFragment) {
                    adapter.items.clear()
                    adapter.items += it.products.followList
                    adapter.notifyDataSetChanged()
                    showBanner()
                }
            }
        Services.LoginPage.userData().observe(this@FowFragment) { response ->
            if (response?.userInfo()?.isVerified() == false) {
                AuthManager.resetAuth()
            }
            updateFreeFowIcon()
            showBanner()
        }
        loginViewModel =
            ViewModelProvider(this)[LoginViewModel::class.java].apply {
                // A login result can change the VIP and free-follow state, so the icon and banner
                // are redrawn.
                loginResponse?.observe(this@FowFragment) {
                    updateFreeFowIcon()
                    showBanner()
                }
            }
    }

    /**
     * Only calls super; no view references are held here to release.
     */
    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Keeps the fragment so it can open the VIP dialog, start purchases and act as the lifecycle
     * owner for login observation.
     */
    class FowProductAdapter(private val fragment: FowFragment): RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        override fun getItemCount(): Int {
            return items.size
        }

        class ProductViewHolder(private val parent: ViewGroup, itemView: View)
            : RecyclerView.ViewHolder(itemView)

        /**
         * Each bind sets a new click listener that captures this position's product, so recycled
         * rows act on the product they currently show.
         */
        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val product = items[position]
            holder.itemView.run {
                findViewById<TextView>(R.id.tv_coins_count).text = product.costTotal
                findViewById<TextView>(R.id.tv_fow_count).text = product.itemCount.toString()
                setOnClickListener {
                    // VIP users always get the VIP dialog. Others who need a login purchase once
                    // the login result arrives, and nothing when it fails; the rest purchase at once.
                    if (AuthManager.needsLogin() || AuthManager.isVip()) {
                        if (AuthManager.isVip()) {
                            fragment.showVipDialog()
                        } else {
                            ApiRepository
                                .loginWith(Services.LoginPage.currentUserInfo())
                                .observe(fragment) {
                                    // A null login result starts no purchase.
                                    it?.let { fragment.toPurchase(product) }
                                }
                        }
                    } else {
                        fragment.toPurchase(product)
                    }
                }
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val layoutInflater = LayoutInflater.from(parent.context)
            val itemView = layoutInflater.inflate(R.layout.item_fow_product, parent, false)
            return ProductViewHolder(parent, itemView)
        }

        /**
         * The fragment mutates this list directly, so every change must be followed by a notify
         * call.
         */
        val items = mutableListOf<Config.Product>()
    }

    companion object {
        /**
         * Takes no arguments, so the fragment needs no Bundle to restore.
         */
        fun newInstance() =
            FowFragment()
    }
}
