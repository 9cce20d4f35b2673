/*
 * Tests the dialog fragments on their own: FreeFowDialog closing by the back key and through its
 * buttons, and ConfirmDialogFragment showing its texts and running its actions.
 */
package com.belnofen.topbyte

import android.content.DialogInterface
import android.os.Looper
import android.view.KeyEvent
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.belnofen.topbyte.ui.fow.ConfirmDialogFragment
import com.belnofen.topbyte.ui.fow.FreeFowDialog
import com.onebyte.top.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

class DialogTest : AppTest() {
	private fun showFreeFowDialog(): FreeFowDialog {
		val dialog = FreeFowDialog.show(launch().supportFragmentManager)
		// The view's alpha reaching 1 marks the end of the fade-in, so no test acts mid-animation.
		waitFor { dialog.view?.alpha?.takeIf { it == 1f } }
		return dialog
	}

	@Test
	fun backKeyClosesTheFadedInDialog() {
		val dialog = showFreeFowDialog()
		val window = dialog.requireDialog()
		window.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
		// Removal goes through the fragment manager, so the test waits for it before checking the
		// window.
		waitFor { dialog.isAdded.takeIf { !it } }
		assertFalse(window.isShowing)
	}

	@Test
	fun freeFowDialogGetConfirmsAndStaysOpenCloseDismisses() {
		val dialog = showFreeFowDialog()
		val calls = mutableListOf<String>()
		dialog.onConfirm = { calls += "confirm" }
		dialog.onDismiss = { calls += "dismiss" }
		dialog.requireView().findViewById<View>(R.id.btn_get).performClick()
		// Running the queued work first proves that Get keeps the dialog open rather than closing
		// it later.
		shadowOf(Looper.getMainLooper()).idle()
		assertTrue(dialog.isAdded)
		dialog.requireView().findViewById<View>(R.id.iv_close).performClick()
		waitFor { dialog.isAdded.takeIf { !it } }
		assertEquals(listOf("confirm", "dismiss"), calls)
	}

	@Test
	fun confirmDialogShowsItsTextsAndRunsItsActions() {
		val activity = launch()
		val ran = mutableListOf<String>()
		// Each button gets a new dialog, since a button click closes its dialog.
		for (button in listOf(DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE)) {
			ConfirmDialogFragment.newInstance("Title", "Message", "Yes", "No").apply {
				positiveAction = { ran += "yes" }
				negativeAction = { ran += "no" }
			}.show(activity.supportFragmentManager, null)
			// The showing check skips the previous round's dialog, which stays the latest until
			// the new one appears.
			val dialog = waitFor { (ShadowDialog.getLatestDialog() as AlertDialog?)?.takeIf { it.isShowing } }
			assertEquals("Title", dialog.findViewById<TextView>(R.id.alertTitle)!!.text)
			assertEquals("Message", dialog.findViewById<TextView>(android.R.id.message)!!.text)
			dialog.getButton(button).performClick()
			shadowOf(Looper.getMainLooper()).idle()
		}
		// Each action ran once, in button order.
		assertEquals(listOf("yes", "no"), ran)
	}
}
