/*
 * Wraps a year, month and day lambda so pickers can report dates.
 */
package com.brivaza.bfcommon

class BFDatePickerOnDateSetListener (private val onDateSetListener: (year: Int, month: Int, dayOfMonth:Int) -> Unit ) {
    fun setDate(year: Int, month: Int, dayOfMonth:Int) {
        onDateSetListener(year, month, dayOfMonth)
    }
}
