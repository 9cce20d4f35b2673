/*
 * Builds the VIP confirm dialog from string resources and shows it in the activity's fragment
 * manager under the tag VipDialog, setting no button actions here.
 */
package com.belnofen.topbyte.account

import androidx.fragment.app.FragmentActivity
import com.belnofen.topbyte.ui.fow.ConfirmDialogFragment
import com.onebyte.top.R

object DialogHelper {
	/**
	 * Shows the VIP dialog.
	 */
	fun showDialog(activity: FragmentActivity) {
		ConfirmDialogFragment.newInstance(
			activity.getString(R.string.vip_title), activity.getString(R.string.vip_message),
			activity.getString(android.R.string.ok), activity.getString(android.R.string.cancel)
		).show(activity.supportFragmentManager, "VipDialog")
	}
}
