/*
 * Adds a press animation through a touch listener; setting it replaces any touch listener the view
 * already had.
 */
package com.belnofen.topbyte.util

import android.annotation.SuppressLint
import android.view.MotionEvent
import android.view.View

object ViewEffects {
	/**
	 * Scales the view down while pressed; the touch is not consumed, so clicks still fire.
	 */
	@SuppressLint("ClickableViewAccessibility")
	fun scaleOnTouch(view: View) {
		view.setOnTouchListener { v, event ->
			when (event.action) {
				// Shrinks to 90 percent over 100 ms. The cancel branch below keeps a cancelled
				// press from leaving the view shrunk.
				MotionEvent.ACTION_DOWN -> v.animate().scaleX(0.9f).scaleY(0.9f).setDuration(100)
				MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> v.animate().scaleX(1f).scaleY(1f).setDuration(100)
			}
			false
		}
	}
}
