/*
 * Holds a site's notification sections, with a "Select All" entry inserted at the front.
 * checkIfAllSectionsAreSelected compares the real sections against the saved notification topics.
 */
package com.brivaza.bfandroid.ui.fragment

import com.brivaza.bfcommon.BFApplication
import com.brivaza.bfsdk.SettingsManager
import com.brivaza.bfsdk.models.api.BFSection
import com.brivaza.bfsdk.models.api.BFSite

class NotificationSite(private val domain: String, val site: BFSite, val sections: ArrayList<NotificationSection>) {

    init {
        val section = BFSection()
        section.title = "Select All"
        // Inserts into the list the caller passed in, so every real section moves up by one index.
        sections.add(0, NotificationSection(section))
    }

    fun checkIfAllSectionsAreSelected(): Boolean {
        var isSelected = true
        val size = sections.size
        // Starts at 1 to skip "Select All"; with no real sections the loop never runs and the
        // result is true.
        for (i in 1 until size) {
            val topic = EditNotificationsFragment.getTopic(domain, site, sections[i].section)
            if (!SettingsManager.fetchNotificationTopics(BFApplication.applicationContext()).contains(topic)) {
                isSelected = false
                break
            }
        }

        return isSelected
    }
}
