/*
 * Builds the dialog with open and cancel labels from the app's resources and shows it at once
 * under the tag RedirectDialog. The wrapper only lets callers set the positive action afterwards,
 * and that must happen before the button is pressed.
 */
package com.belnofen.topbyte.ui.fow

import androidx.fragment.app.FragmentManager
import com.blankj.utilcode.util.Utils
import com.onebyte.top.R

/**
 * Shows a redirect's title and description in a ConfirmDialogFragment; its positive button runs
 * the action set here.
 */
class RedirectDialog private constructor(private val dialog: ConfirmDialogFragment) {
	fun setPositiveAction(action: () -> Unit) {
		dialog.positiveAction = action
	}

	companion object {
		fun newInstance(manager: FragmentManager, title: String, desc: String, cancelable: Boolean): RedirectDialog {
			val app = Utils.getApp()
			val dialog = ConfirmDialogFragment.newInstance(
				title, desc, app.getString(R.string.redirect_open), app.getString(android.R.string.cancel)
			)
			dialog.isCancelable = cancelable
			dialog.show(manager, "RedirectDialog")
			return RedirectDialog(dialog)
		}
	}
}
