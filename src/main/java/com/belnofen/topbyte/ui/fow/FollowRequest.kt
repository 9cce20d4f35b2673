/*
 * Shows a bare progress spinner as a dialog. newInstance shows it at once under the tag
 * FollowRequest and returns it for the caller to dismiss when its work ends.
 */
package com.belnofen.topbyte.ui.fow

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import androidx.fragment.app.FragmentManager

/**
 * A waiting dialog, shown until its caller dismisses it.
 */
class FollowRequest : AnimatedDialogFragment() {
	override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
		ProgressBar(inflater.context)

	companion object {
		fun newInstance(manager: FragmentManager): FollowRequest =
			FollowRequest().also { it.show(manager, "FollowRequest") }
	}
}
