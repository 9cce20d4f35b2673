/*
 * Builds a two-button confirmation dialog from four strings. newInstance stores the strings in the
 * arguments Bundle, and onCreate reads them back into fields. onCreateDialog builds an AlertDialog
 * whose buttons call positiveAction or negativeAction. The caller sets those callbacks as
 * properties after newInstance, and they are not stored in the arguments Bundle.
 */
package com.belnofen.topbyte.ui.fow

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment

class ConfirmDialogFragment : DialogFragment() {
    companion object Factory {
        fun newInstance(
            title: String,
            message: String,
            positiveText: String,
            negativeText: String
        ): ConfirmDialogFragment {
            // These keys must match the ones read in onCreate; a key that is missing or misspelled
            // comes back as null.
            val args = Bundle().apply {
                putString("ARG_TITLE", title)
                putString("ARG_MESSAGE", message)
                putString("ARG_POSITIVE_TEXT", positiveText)
                putString("ARG_NEGATIVE_TEXT", negativeText)
            }
            val fragment = ConfirmDialogFragment()
            fragment.arguments = args

            return fragment
        }
    }

    /**
     * The empty defaults hold only until onCreate, which overwrites them with getString results
     * that may be null.
     */
    private var title: String? = ""
    private var message: String? = ""
    private var positiveText: String? = ""
    private var negativeText: String? = ""

    var positiveAction: (() -> Unit)? = null
    var negativeAction: (() -> Unit)? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        arguments?.let {
            title = it.getString("ARG_TITLE")
            message = it.getString("ARG_MESSAGE")
            positiveText = it.getString("ARG_POSITIVE_TEXT")
            negativeText = it.getString("ARG_NEGATIVE_TEXT")
        }

    }

    /**
     * The button lambdas read the action fields at click time, so actions assigned after creation
     * still run. A null action leaves only the dialog's own dismissal.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog  {
        return activity?.let {
            val builder = AlertDialog.Builder(it)

            builder.setTitle(title)
            builder.setMessage(message);

            builder.setPositiveButton(positiveText) { _, _ ->
                positiveAction?.invoke()
            }
            builder.setNegativeButton(negativeText) { _, _ ->
                negativeAction?.invoke()
            }

            builder.create()
        }!!
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
