package com.belnofen.topbyte

import org.junit.Test

/**
 * The app's start as README says: runs MainActivity against the backend stand-in and prints
 * what the follower screen and then the coin store show.
 */
class AppStart : AppTest() {
	@Test
	fun start() {
		val activity = launch()
		println("Follower screen: " + waitFor { texts(activity.window.decorView).takeIf { "10" in it } })
		activity.window.decorView.findViewById<android.view.View>(com.onebyte.top.R.id.btn_offer_wall)
		org.robolectric.Shadows.shadowOf(activity).clickMenuItem(0)
		println("Coin store: " + waitFor { texts(activity.window.decorView).takeIf { "$0.99" in it } })
	}
}
