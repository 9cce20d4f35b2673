/*
 * Fades dialog content in when its view is created, and slides it off the bottom of the screen
 * before finishing a dismiss. Each frame of the fade goes to onAnimationUpdate, which feeds the
 * onAnimationProgress hook and stores a scale that the dismiss slide then starts from.
 */
package com.belnofen.topbyte.ui.fow

import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.content.DialogInterface
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.view.ViewPropertyAnimator
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import com.blankj.utilcode.util.ScreenUtils
import com.onebyte.top.R

open class AnimatedDialogFragment : DialogFragment(), ValueAnimator.AnimatorUpdateListener {
	private var currentAnimator: ViewPropertyAnimator? = null
	private var slideEnabled = true
	private var scale = 1f
	private var screenHeight = ScreenUtils.getScreenHeight()

	override fun getTheme(): Int = R.style.AnimatedDialog

	/**
	 * Committing while allowing state loss keeps the show from throwing after the host has saved
	 * its state, and the transaction does not run immediately.
	 */
	override fun show(manager: FragmentManager, tag: String?) {
		manager.beginTransaction().let {
			it.add(this, tag)
			it.commitAllowingStateLoss()
		}
	}

	@SuppressLint("ClickableViewAccessibility")
	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
		super.onViewCreated(view, savedInstanceState)
		dialog?.setOnKeyListener(DialogInterface.OnKeyListener { dialog, keyCode, event ->
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				dismiss()
				return@OnKeyListener true
			}
			false
		})

		view.measure(0, 0)
		// The content starts fully transparent and is faded to full opacity over 350 ms. A
		// ViewPropertyAnimator starts by itself on the next frame, so no start() call is needed.
		view.setAlpha(0f)
		// Fade the content in, reporting progress through onAnimationUpdate
		currentAnimator = view.animate()
			.withStartAction { view.setVisibility(View.VISIBLE) }
			.setUpdateListener(this@AnimatedDialogFragment)
			.withEndAction { currentAnimator?.setUpdateListener(null) }
			.alpha(1f)
			.setDuration(350)
	}

	fun applyScale(scale: Float) {
		this.scale = scale
		if (slideEnabled) return
		val content = activity?.findViewById<ViewGroup>(android.R.id.content)
		content?.animate()?.scaleX(scale)?.scaleY(scale)?.setDuration(0)?.start()
	}

	override fun onAnimationUpdate(animation: ValueAnimator?) {
		onAnimationProgress(animation?.animatedFraction ?: 0f)
		val value = animation?.animatedValue as? Float ?: 0f
		if (value > 0f) {
			// For example, a value of 0.5 gives 0.9 + 0.5 × 0.1 = 0.95, and a value of 1 gives
			// 0.9. A value of 0 is skipped.
			applyScale(0.9f + ((1 - value) * 0.1f))
		}
	}

	open fun onAnimationProgress(progress: Float) {}

	override fun onDismiss(dialog: DialogInterface) {
		// A local function is needed here because super.onDismiss cannot be passed to
		// withEndAction as a callable reference.
		fun doDismiss() {
			super.onDismiss(dialog)
		}
		if (view == null) {
			doDismiss()
			return
		}
		// The scale is copied so that the slide interpolates from the value held when dismissal
		// began. Starting from 0.9, a value of 0.5 gives 0.95 and a value of 1 gives 1.0.
		val scale = scale
		// Slide the content down off screen, then dismiss
		view?.animate()
			?.y(screenHeight.toFloat())
			?.withEndAction(::doDismiss)
			?.setUpdateListener { v ->
				val value = v.animatedValue as Float
				applyScale(scale + (value * (1 - scale)))
			}
			?.start()
	}

	override fun onStart() {
		super.onStart()
		dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
		dialog?.window?.setLayout(ScreenUtils.getScreenWidth(), ViewGroup.LayoutParams.MATCH_PARENT)
	}

	override fun onDestroyView() {
		super.onDestroyView()
	}
}
