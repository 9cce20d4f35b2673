/*
 * Offer dialog built on the animated dialog base. Callers react to it through the onConfirm and
 * onDismiss callbacks.
 */
package com.belnofen.topbyte.ui.fow

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import androidx.fragment.app.FragmentManager
import com.onebyte.top.R

class FreeFowDialog : AnimatedDialogFragment() {

	override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
		return inflater.inflate(R.layout.dialog_free_fow, container, false)
	}

	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
		super.onViewCreated(view, savedInstanceState)

		view.findViewById<Button>(R.id.btn_get).setOnClickListener {
			// The get button only reports confirmation; closing the dialog is left to the caller.
			onConfirm?.invoke()
		}

		view.findViewById<ImageView>(R.id.iv_close).setOnClickListener {
			onDismiss?.invoke()
			dismissDialog()
		}
	}

	fun dismissDialog(){
		dismissAllowingStateLoss()
	}

	var onConfirm: (() -> Unit)? = null

	var onDismiss: (() -> Unit)? = null

	companion object {
		/**
		 * Returns the instance so callbacks can be set after showing. They are read only when a
		 * button is clicked.
		 */
		fun show(manager: FragmentManager): FreeFowDialog {
			return FreeFowDialog().also { dialog ->
				dialog.show(manager, "FreeFowDialog")
			}
		}
	}
}
