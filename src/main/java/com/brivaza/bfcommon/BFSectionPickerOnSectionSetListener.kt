/*
 * Wraps a section lambda so the section picker can report the chosen section.
 */
package com.brivaza.bfcommon

import com.brivaza.bfsdk.models.api.BFSection

class BFSectionPickerOnSectionSetListener(private val onSectionSetListener: (section: BFSection ) -> Unit ) {
    fun setSection(selectedSection: BFSection) {
        onSectionSetListener(selectedSection)
    }
}
