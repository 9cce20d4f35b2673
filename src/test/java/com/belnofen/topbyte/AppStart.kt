/*
 * Prints rather than asserts, so it fails only on a timeout or a crash. Each wait polls until a
 * list has rows, because the backend answers on another thread.
 */
package com.belnofen.topbyte

import androidx.recyclerview.widget.RecyclerView
import com.onebyte.top.R
import org.junit.Test
import org.robolectric.Shadows.shadowOf

/**
 * The app's start, as README says: MainActivity against the backend stand-in, printing the texts
 * that the follower screen shows, then those of the coin store that its action bar opens.
 */
class AppStart : AppTest() {
	@Test
	fun start() {
		val activity = launch()
		val screen = activity.window.decorView
		waitFor { activity.findViewById<RecyclerView>(R.id.rv_fow_product).takeIf { it.childCount > 0 } }
		println("Follower screen: " + texts(screen))
		shadowOf(activity).clickMenuItem(0)
		// The store's list is absent until the fragment swap runs, hence the safe call.
		waitFor { activity.findViewById<RecyclerView>(R.id.rv_coin_product_list)?.takeIf { it.childCount > 0 } }
		println("Coin store: " + texts(screen))
	}
}
