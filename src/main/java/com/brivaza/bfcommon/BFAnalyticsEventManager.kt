/*
 * Sends App Center analytics events for the app's BFAnalytics event types. sendEvent(event)
 * derives a dotted name from the event's nested class and builds optional properties from the
 * event's fields. It then hands both to the string overloads, which prefix the name with "bflive",
 * log it at debug level and call Analytics.trackEvent. All members live in the companion object,
 * so callers need no instance.
 */
package com.brivaza.bfcommon

import android.util.Log
import com.microsoft.appcenter.analytics.Analytics
import com.microsoft.appcenter.analytics.EventProperties

class BFAnalyticsEventManager {
    companion object {
        private const val liveHeader: String = "bflive"

        /**
         * Turns the JVM class name into the event name. For a class named
         * ...BFAnalytics$Tapped$Broadcast, everything up to and including the first '$' is
         * dropped, leaving Tapped$Broadcast. The remaining '$' become dots, giving
         * Tapped.Broadcast. With no '$' the index is -1, nothing is removed and the whole dotted
         * name is kept.
         */
        private fun extractEventName(event: BFAnalytics) : String {
            val className =  event::class.java.name
            val dollarIndex = className.indexOf('$')
            val name = className.removeRange(0, dollarIndex+1)
            return name.replace("$", ".")
        }

        /**
         * Events without a branch in extractProperties go out with a name only. A Tapped.Broadcast
         * event is tracked as bflive.Tapped.Broadcast with its id and title.
         */
        fun sendEvent(event: BFAnalytics) {
            val name = extractEventName(event)
            val props = extractProperties(event)
            if (props != null) {
                sendEvent(name, props)
            } else {
                sendEvent(name)
            }
        }

        /** Generates event properties for the corresponding BFAnalytics event.  Returns null if no properties.
         *
         */
        private fun extractProperties(event: BFAnalytics) : EventProperties? {
            // Only the listed subtypes carry properties. Any other event type falls to else and
            // yields null, so a new subtype needs its own branch here to send properties.
            return when (event) {
                is BFAnalytics.Tapped.Broadcast ->
                    EventProperties()
                        .set("id", event.broadcast.id)
                        .set("title", event.broadcast.title)
                is BFAnalytics.Tapped.Site ->
                    EventProperties()
                        .set("id", event.site.id)
                        .set("title", event.site.title)
                is BFAnalytics.Tapped.News ->
                    EventProperties()
                        .set("uri", event.uri.toString())

                is BFAnalytics.Tapped.EmbeddedApp ->
                    EventProperties()
                        .set("url", event.app.srcUrl)

                is BFAnalytics.Tapped.MenuItem ->
                    EventProperties()
                        .set("item", event.settingType)

                is BFAnalytics.Tapped.MenuItemWithLink ->
                    EventProperties()
                        .set("uri", event.link)

                is BFAnalytics.Shown.Alert ->
                    EventProperties()
                        .set("code", event.code.code)

                is BFAnalytics.Loading.Broadcasts -> {
                    // A null list or id set is recorded as the string "null" rather than left out.
                    val listType = event.broadcastSearchParams.list?.toString() ?: "null"
                    // Ids are sorted before joining with the default ", " separator, so sectionIds
                    // [3, 1] and [1, 3] both give "1, 3" and the property does not depend on
                    // order.
                    val sections = event.broadcastSearchParams.sectionIds?.sorted()?.joinToString(transform = {it.toString()}) ?: "null"
                    val sites = event.broadcastSearchParams.siteIds?.sorted()?.joinToString(transform = {it.toString()}) ?: "null"
                    // These search and filter values are passed to set as they are, with no "null"
                    // substitution.
                    val playListId = event.broadcastSearchParams.playlistId
                    val viewerStatus = event.broadcastSearchParams.viewerStatus
                    val beforeDelta = event.broadcastSearchParams.beforeDelta
                    val afterDelta = event.broadcastSearchParams.afterDelta
                    val filterTitle = event.filter.filteredTitle
                    val filterSection = event.filter.filteredSectionId
                    EventProperties()
                        .set("listType", listType)
                        .set("sections", sections)
                        .set("sites", sites)
                        .set("playListID", playListId)
                        .set("viewerStatus", viewerStatus)
                        .set("beforeDelta", beforeDelta)
                        .set("afterDelta", afterDelta)
                        .set("filterTitle", filterTitle)
                        .set("filterSection", filterSection)
                }

                is BFAnalytics.Loading.FromDisk ->
                    EventProperties()
                        .set("viewModel", event.item)

                is BFAnalytics.Loading.FromMemory ->
                    EventProperties()
                        .set("viewModel", event.item)

                else ->
                    null
            }

        }

        /**
         * The prefix is added here rather than in extractEventName, so names passed in directly
         * also get it: sendEvent("Opened") tracks bflive.Opened.
         */
        fun sendEvent(event: String) {
            val eventName = "$liveHeader.$event"
            Log.d("Analytics", eventName)
            Analytics.trackEvent(eventName)
        }

        fun sendEvent(event: String, props: EventProperties) {
            val eventName = "$liveHeader.$event"
            Log.d("Analytics", eventName)
            Analytics.trackEvent(eventName, props)
        }
    }
}
