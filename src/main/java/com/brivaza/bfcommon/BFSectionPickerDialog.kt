/*
 * Shows a single-choice dialog that lists section titles in list order. It passes the tapped
 * section to a BFSectionPickerOnSectionSetListener and closes the dialog at once.
 */
package com.brivaza.bfcommon

import android.content.Context
import android.content.DialogInterface
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import com.brivaza.bfsdk.models.api.BFSection

class BFSectionPickerDialog : DialogFragment() {
    companion object {
        fun ShowSectionPicker(
            context: Context,
            onSectionSetListener: BFSectionPickerOnSectionSetListener,
            sections: ArrayList<BFSection>,
            selectedSectionIndex: Int,
            title: String?,
            appCompatTheme: Boolean) {
            val items = sections.map { it.title }.toTypedArray<CharSequence>()
            // A theme id of 0 makes the builder take its dialog theme from the context.
            val theme = if (appCompatTheme) R.style.Theme_AppCompat_Dialog else 0
            val builder: AlertDialog.Builder = AlertDialog.Builder(context, theme).setTitle(title)

            // Items and sections share indexes, so the tapped row maps to its own section. A
            // preset index of -1 leaves no row checked.
            builder.setSingleChoiceItems(items, selectedSectionIndex, DialogInterface.OnClickListener { dialog, selectedIndex ->
                onSectionSetListener.setSection(sections[selectedIndex])
                dialog.dismiss()
            })

            val dialog: AlertDialog = builder.create()

            dialog.show()
            }
        }



    }
