/*
 * Shows a platform date picker preset to a given date and reports the chosen date through a
 * BFDatePickerOnDateSetListener.
 */
package com.brivaza.bfcommon

import android.app.DatePickerDialog
import android.content.Context
import androidx.fragment.app.DialogFragment

class BFDatePickerDialog : DialogFragment() {
    companion object {
        fun ShowDatePicker(
            context: Context,
            onDateSetListener: BFDatePickerOnDateSetListener,
            year: Int,
            month: Int,
            dayOfMonth: Int) {
            // Drops the picker view and forwards year, zero-based month and day unchanged.
            val dateSetListener = DatePickerDialog.OnDateSetListener { _, y, m, d ->
                onDateSetListener.setDate(y, m, d)
            }
            val dpDialog = DatePickerDialog(context, dateSetListener, year, month, dayOfMonth)
            dpDialog.show()
        }
    }
}
