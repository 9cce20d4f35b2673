/*
 * Tests the follower screen on the backend's default data: header, tabs, product rows and orders,
 * the free-followers icon and dialog, and the browser banner. It also checks how signing in as
 * alice, bob or carol changes them. The last two tests stop the server to check that failed calls
 * neither crash nor leave the waiting dialog up.
 */
package com.belnofen.topbyte

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.belnofen.topbyte.account.AuthManager
import com.belnofen.topbyte.data.AccountManager
import com.belnofen.topbyte.ui.fow.FreeFowDialog
import com.google.android.material.tabs.TabLayout
import com.onebyte.top.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

class FollowerScreenTest : AppTest() {
	/**
	 * Rows appear only after the config answer, so this polls for them before reading texts.
	 */
	private fun rows(activity: MainActivity, list: Int) = waitFor {
		activity.findViewById<RecyclerView>(list)?.takeIf { it.childCount > 0 }?.let { texts(it) }
	}

	private fun freeIcon(activity: MainActivity) = activity.findViewById<ImageView>(R.id.iv_free_fow)

	/**
	 * Polls until the icon is shown, then reads which resource its background came from.
	 */
	private fun iconColour(activity: MainActivity) = waitFor {
		freeIcon(activity).takeIf { it.isShown }?.let { shadowOf(it.background).createdFromResId }
	}

	@Test
	fun headerShowsLoggedOutThenTheSignedInUser() {
		val activity = launch()
		val name = activity.findViewById<TextView>(R.id.tv_username)
		assertEquals("LOG IN FIRST", name.text)
		signIn(activity, "alice")
		assertEquals("alice", name.text)
		// Once signed in, the avatar stops opening the sign-in page.
		assertFalse(activity.findViewById<View>(R.id.iv_avatar).isClickable)
	}

	@Test
	fun tabsPageFollowersAndGoldenFollowers() {
		val activity = launch()
		val tabs = activity.findViewById<TabLayout>(R.id.tl_fow)
		assertEquals(listOf("Follower", "Golden Follower"), (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.text })
		tabs.getTabAt(1)!!.select()
		assertEquals(1, activity.findViewById<ViewPager2>(R.id.vp_fow).currentItem)
		assertEquals(listOf("10", "50", "100", "400"), rows(activity, R.id.rv_golde_fow))
	}

	@Test
	fun followerRowsListTheConfigAndATapOrders() {
		val activity = launch()
		assertEquals(listOf("10", "50", "100", "400"), rows(activity, R.id.rv_fow_product))
		activity.findViewById<RecyclerView>(R.id.rv_fow_product).getChildAt(0).performClick()
		// The server refuses a guest's order for lack of coins.
		assertEquals("Not enough coins", waitFor { toast() })
	}

	@Test
	fun freeFollowersAreGrantedOnceThenRefused() {
		val activity = launch()
		assertEquals(R.mipmap.bg_top_icon_orange, iconColour(activity))
		freeIcon(activity).performClick()
		// The tabs fragment is the activity's first fragment, and it holds the dialog in its child
		// manager.
		val tabs = activity.supportFragmentManager.fragments[0]
		val dialog = waitFor { tabs.childFragmentManager.findFragmentByTag("FreeFowDialog") as FreeFowDialog? }
		dialog.requireView().findViewById<View>(R.id.btn_get).performClick()
		// Get leads to the VIP dialog, and a second tap on the icon is then refused with a toast.
		assertEquals("VIP", waitFor { ShadowDialog.getLatestDialog() as AlertDialog? }.findViewById<TextView>(R.id.alertTitle)!!.text)
		freeIcon(activity).performClick()
		assertEquals("You have already got your free followers", waitFor { toast() })
	}

	@Test
	fun vipUsersGetABlueIconAndTheVipDialog() {
		val activity = launch()
		signIn(activity, "bob")
		// bob's login answer makes him VIP, which turns the icon blue.
		assertEquals(R.mipmap.bg_top_icon_blue, iconColour(activity))
		freeIcon(activity).performClick()
		waitFor { ShadowDialog.getLatestDialog() as AlertDialog? }
		activity.findViewById<RecyclerView>(R.id.rv_fow_product).getChildAt(0).performClick()
		// For a VIP, a row tap leaves no toast.
		assertNull(toast())
	}

	@Test
	fun bannerOpensTheBrowser() {
		val activity = launch()
		// The banner is shown only once the config answer gives it a url.
		val banner = waitFor { activity.findViewById<View>(R.id.banner_redirect).takeIf { it.isShown } }
		banner.performClick()
		val intent = shadowOf(activity).nextStartedActivity
		assertEquals(Intent.ACTION_VIEW, intent.action)
		assertEquals("https://example.com/app", intent.dataString)
	}

	@Test
	fun noBannerWithoutUrlOrWhenHidden() {
		val config = backend.data.getJSONObject("config")
		val banner = config.getJSONObject("redirectConfigs").getJSONObject("bannerRedirect")
		// Two cases, each on a fresh launch: an empty url, then the url put back with bannerHidden
		// set.
		for (change in listOf({ banner.put("url", "") }, { banner.put("url", "https://example.com/app"); config.put("bannerHidden", true) })) {
			change()
			val activity = launch()
			// Waiting for rows makes sure the config answer is in before the banner is checked.
			rows(activity, R.id.rv_fow_product)
			assertFalse(activity.findViewById<View>(R.id.banner_redirect).isShown)
		}
	}

	@Test
	fun anUnverifiedUserIsReset() {
		val activity = launch()
		signIn(activity, "carol")
		// carol is unverified, so her sign-in is undone: the header goes back to logged out and
		// the token is gone.
		assertEquals("LOG IN FIRST", activity.findViewById<TextView>(R.id.tv_username).text)
		assertTrue(AuthManager.needsLogin())
	}

	@Test
	fun goldenRowTapLogsInAndOrdersOrOpensTheLoginPage() {
		val activity = launch()
		activity.findViewById<TabLayout>(R.id.tl_fow).getTabAt(1)!!.select()
		rows(activity, R.id.rv_golde_fow)
		waitFor { AccountManager.token }
		activity.findViewById<RecyclerView>(R.id.rv_golde_fow).getChildAt(0).performClick()
		// A guest's tap on a golden row logs in and orders, which the server refuses for lack of
		// coins.
		assertEquals("Not enough coins", waitFor { toast() })
		signIn(activity, "alice")
		activity.findViewById<RecyclerView>(R.id.rv_golde_fow).getChildAt(0).performClick()
		// Signed in as alice, the same tap opens the sign-in page instead.
		assertEquals("signin.SignInActivity", shadowOf(activity).nextStartedActivity.component!!.className)
	}

	@Test
	fun aFailedLoginOrdersNothingAndClosesTheWaitingDialog() {
		val activity = launch()
		val tabLayout = activity.findViewById<TabLayout>(R.id.tl_fow)
		tabLayout.getTabAt(1)!!.select()
		rows(activity, R.id.rv_golde_fow)
		// Visiting the golden tab once creates its list for later, then the test returns to the
		// first tab.
		tabLayout.getTabAt(0)!!.select()
		signIn(activity, "carol")
		val crashes = mutableListOf<Throwable>()
		// Collects crashes from any thread, since a failed call would throw there rather than in
		// the test.
		Thread.setDefaultUncaughtExceptionHandler { _, e -> crashes += e }
		backend.stop()
		activity.findViewById<RecyclerView>(R.id.rv_fow_product).getChildAt(0).performClick()
		// With the login reset the icon is hidden, so its listener is called as a tap would.
		freeIcon(activity).performClick()
		val tabs = activity.supportFragmentManager.fragments[0].childFragmentManager
		// The waiting dialog must be gone once the failed calls return.
		waitFor { (tabs.findFragmentByTag("FollowRequest") == null).takeIf { it } }
		tabLayout.getTabAt(1)!!.select()
		rows(activity, R.id.rv_golde_fow)
		activity.findViewById<RecyclerView>(R.id.rv_golde_fow).getChildAt(0).performClick()
		shadowOf(Looper.getMainLooper()).idle()
		// None of the failed calls may have thrown.
		assertEquals(emptyList<Throwable>(), crashes)
	}

	@Test
	fun screensStayUpWhenTheBackendIsUnreachable() {
		backend.stop()
		val activity = launch()
		shadowOf(activity).clickMenuItem(0)
		waitFor { activity.findViewById<View>(R.id.btn_offer_wall) }
		// The store opens, but its list is empty.
		assertEquals(0, activity.findViewById<RecyclerView>(R.id.rv_coin_product_list).childCount)
		activity.onBackPressed()
		waitFor { activity.findViewById<TextView>(R.id.tv_username) }
		// Without a login answer the free icon stays hidden.
		assertFalse(freeIcon(activity).isShown)
	}
}
