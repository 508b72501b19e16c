/*
 * createDialog packs the title, message and a theme resource into the fragment's arguments, and
 * onCreateDialog reads them back whenever the framework builds the dialog, so the text survives
 * the fragment being re-created. Instances made any other way must still carry these arguments,
 * because requireArguments throws when there are none.
 */
package com.brivaza.bfcommon

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatDialogFragment

/**
 * Displays a simple alert using the specified title and message, with a single "OK" button.
 */
class BFAlertDialog : AppCompatDialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val title = requireArguments().getString(KEY_TITLE)
        val message = requireArguments().getString(KEY_MESSAGE)
        // A missing theme key or a false appCompatTheme both yield 0, which lets the builder fall
        // back to the activity's default alert dialog theme.
        val theme = requireArguments().getInt(KEY_THEME, 0)

        val builder = AlertDialog.Builder(requireActivity(), theme)
        builder.setTitle(title)
        builder.setMessage(message)

        builder.setPositiveButton("OK", null)

        return builder.create()
    }

    companion object {
        const val KEY_TITLE = "BFAlertDialog_title"
        const val KEY_MESSAGE = "BFAlertDialog_message"
        const val KEY_THEME = "BFAlertDialog_theme"

        /**
         * Creates an alert dialog for the specified title and message text.
         */
        fun createDialog(title: String?, message: String?, appCompatTheme: Boolean): BFAlertDialog {
            val args = Bundle().apply {
                putString(KEY_TITLE, title)
                putString(KEY_MESSAGE, message)
                putInt(KEY_THEME, if (appCompatTheme) R.style.Theme_AppCompat_Dialog else 0)
            }

            return BFAlertDialog().apply {
                arguments = args
            }
        }
    }

}
