/*
 * Styles text views with a horizontal gradient or the minimum-coin tip text.
 */
package com.belnofen.topbyte.util

import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Shader
import android.widget.TextView
import com.onebyte.top.R

object TextEffects {
	fun applyGradient(tv: TextView) {
		// The width is measured from the current text, so the text must be set first; past that
		// width CLAMP repeats the end colour.
		tv.paint.shader = LinearGradient(
			0f, 0f, tv.paint.measureText(tv.text.toString()), 0f,
			Color.rgb(255, 138, 0), Color.rgb(229, 46, 113), Shader.TileMode.CLAMP
		)
	}

	fun applyMinCoinTip(tv: TextView, min: String) {
		tv.text = tv.context.getString(R.string.min_coin_tip, min)
	}
}
