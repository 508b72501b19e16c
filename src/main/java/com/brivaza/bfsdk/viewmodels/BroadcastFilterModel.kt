package com.brivaza.bfsdk.viewmodels

import java.util.Date

/**
 * The user's filter for a broadcast list. An empty title or a section ID of 0 or less means no
 * filter on that field; a null date means no bound.
 */
class BroadcastFilterModel(
    title: String,
    sectionId: Long,
    afterDate: Date?,
    beforeDate: Date?
) {
    val filteredTitle: String = title
    val filteredSectionId: Long = sectionId
    val filteredAfterDate: Date? = afterDate
    val filteredBeforeDate: Date? = beforeDate
}
