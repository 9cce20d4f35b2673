/*
 * Tests the coin store on the backend's default data: its rows, the lucky banner, the iap
 * redirect, routing by login state and the reward-ad buttons. Outcomes are read from toasts,
 * started intents and the calls RewardManager records.
 */
package com.belnofen.topbyte

import ads.reward.core.RewardManager
import android.content.DialogInterface
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.belnofen.topbyte.data.AccountManager
import com.onebyte.top.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

class CoinStoreTest : AppTest() {
	/** Opens the coin store from the follower screen's action bar, once the guest login holds a token. */
	private fun openStore(activity: MainActivity = launch()): MainActivity {
		// Without a token, store taps route to recharge, so the guest login must finish first.
		waitFor { AccountManager.token }
		shadowOf(activity).clickMenuItem(0)
		waitFor { activity.findViewById<RecyclerView>(R.id.rv_coin_product_list)?.takeIf { it.childCount > 0 } }
		return activity
	}

	private fun row(activity: MainActivity) = activity.findViewById<RecyclerView>(R.id.rv_coin_product_list).getChildAt(0)

	@Test
	fun startShowsTheFollowerScreenAndReachesTheCoinStore() {
		val activity = launch()
		val screen = activity.window.decorView
		// Waits for the follower rows and tabs; 400 is one of the row counts in the default data.
		waitFor { texts(screen).takeIf { "400" in it && "Follower" in it } }
		shadowOf(activity).clickMenuItem(0)
		waitFor { texts(screen).takeIf { "Offer wall" in it } }
		// Back pops the store, bringing back the follower header with its logged-out name.
		activity.onBackPressed()
		waitFor { texts(screen).takeIf { "LOG IN FIRST" in it } }
	}

	@Test
	fun coinRowsListPlainProductsWithPriceAndDiscount() {
		val activity = openStore()
		val list = activity.findViewById<RecyclerView>(R.id.rv_coin_product_list)
		// Only the plain products get rows; the lucky $1.99 one appears in the banner instead.
		assertEquals(
			listOf(listOf("100", "$0.99"), listOf("600", "20% OFF", "$4.99")),
			(0 until list.childCount).map { texts(list.getChildAt(it)) })
		row(activity).performClick()
		// A guest's tap goes straight to recharge, which toasts that it was not paid.
		assertEquals("Recharge not paid", waitFor { toast() })
	}

	@Test
	fun aConfiguredIapRedirectComesFirstAndOpensTheBrowser() {
		val redirects = backend.data.getJSONObject("config").getJSONObject("redirectConfigs")
		// An iap redirect url set before launch makes taps open the redirect dialog instead of
		// recharging.
		redirects.getJSONObject("iapRedirect").put("url", "https://example.com/coins")
		val activity = openStore()
		row(activity).performClick()
		val dialog = waitFor { ShadowDialog.getLatestDialog() as AlertDialog? }
		assertEquals("Buy on the web", dialog.findViewById<TextView>(R.id.alertTitle)!!.text)
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
		assertEquals("https://example.com/coins", waitFor { shadowOf(activity).nextStartedActivity }.dataString)
		// No toast: the redirect took the place of the recharge.
		assertNull(toast())
	}

	@Test
	fun signedInWithAPhoneRecharges() {
		val activity = launch()
		// alice has a phone, so her tap recharges and starts no activity.
		signIn(activity, "alice")
		row(openStore(activity)).performClick()
		assertEquals("Recharge not paid", waitFor { toast() })
		assertNull(shadowOf(activity).nextStartedActivity)
	}

	@Test
	fun signedInWithoutAPhoneGoesToTheSignInPage() {
		val activity = launch()
		// bob has no phone, so the same tap opens the sign-in page.
		signIn(activity, "bob")
		row(openStore(activity)).performClick()
		assertEquals("signin.SignInActivity", shadowOf(activity).nextStartedActivity.component!!.className)
	}

	@Test
	fun luckyBannerShowsTheLuckyProductAndRoutesLikeARow() {
		val activity = openStore()
		val luck = activity.findViewById<View>(R.id.ll_luck)
		assertEquals(listOf("$1.99", "At least 50 coins"), texts(luck))
		// A shader on the price means the gradient was applied.
		assertNotNull(activity.findViewById<TextView>(R.id.tv_lucky_price).paint.shader)
		luck.performClick()
		assertEquals("Recharge not paid", waitFor { toast() })
	}

	@Test
	fun offerWallShowsOrWarnsWhenNotReady() {
		val activity = openStore()
		activity.findViewById<View>(R.id.btn_offer_wall).performClick()
		assertEquals(listOf("showOfferWall"), RewardManager.calls)
		// When not ready, the offer wall only toasts, and the call list stays as it was.
		RewardManager.ready = false
		activity.findViewById<View>(R.id.btn_offer_wall).performClick()
		assertEquals("Please wait a minute", waitFor { toast() })
		assertEquals(listOf("showOfferWall"), RewardManager.calls)
	}

	@Test
	fun rewardVideoPlaysOrStopsWhenNotReady() {
		val activity = openStore()
		activity.findViewById<View>(R.id.iv_watch_ad).performClick()
		// Play, show and track run in this order, with the video carrying the session token.
		assertEquals(listOf("playVideo ${AccountManager.token}", "showRewardAd", "trackSource store"), RewardManager.calls)
		RewardManager.ready = false
		RewardManager.calls.clear()
		// Tapping the whole video card meets the same readiness check as the button.
		activity.findViewById<View>(R.id.cl_reward_video).performClick()
		assertEquals("Please wait a minute", waitFor { toast() })
		assertEquals(emptyList<String>(), RewardManager.calls)
	}

	@Test
	fun guestsWithoutATokenGoToRechargeInsteadOfAds() {
		val activity = openStore()
		// Clearing the token with the store open sends both ad buttons to recharge.
		AccountManager.token = null
		activity.findViewById<View>(R.id.btn_offer_wall).performClick()
		activity.findViewById<View>(R.id.iv_watch_ad).performClick()
		assertEquals("Recharge not paid", waitFor { toast() })
		assertEquals(emptyList<String>(), RewardManager.calls)
	}
}
