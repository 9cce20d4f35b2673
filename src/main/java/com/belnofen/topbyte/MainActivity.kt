/*
 * Hosts the screens in the activity's content view: the follower tabs at start, replaced by the
 * coin store when the one action-bar item is picked, with the back stack bringing the tabs back.
 */
package com.belnofen.topbyte

import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import androidx.appcompat.app.AppCompatActivity
import com.belnofen.topbyte.ui.fow.CoinStoreFragment
import com.belnofen.topbyte.ui.fow.FowTabsFragment
import com.onebyte.top.R

/**
 * The start: the follower screen, with an action-bar item that opens the coin store.
 */
class MainActivity : AppCompatActivity() {
	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		// Only on a fresh start: after recreation the fragment manager restores the tabs itself,
		// and adding them again would stack a second copy.
		if (savedInstanceState == null) {
			supportFragmentManager.beginTransaction().add(android.R.id.content, FowTabsFragment.newInstance()).commit()
		}
	}

	override fun onCreateOptionsMenu(menu: Menu): Boolean {
		menu.add(R.string.coin_store).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
		return true
	}

	override fun onOptionsItemSelected(item: MenuItem): Boolean {
		supportFragmentManager.beginTransaction().replace(android.R.id.content, CoinStoreFragment.create())
			.addToBackStack(null).commit()
		return true
	}
}
