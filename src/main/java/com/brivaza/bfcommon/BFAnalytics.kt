/*
 * Models analytics events as a sealed hierarchy, so a consumer can handle them in an exhaustive
 * when grouped by Loading, Tapped and Shown. Data classes carry an event's payload and compare by
 * value, while objects are single instances for events without one.
 */
package com.brivaza.bfcommon

import android.net.Uri
import com.brivaza.bfsdk.BFAlertCode
import com.brivaza.bfsdk.models.api.BFBroadcast
import com.brivaza.bfsdk.models.api.BFSite
import com.brivaza.bfsdk.models.appconfig.BFApp
import com.brivaza.bfsdk.models.appconfig.BFBroadcastSearch
import com.brivaza.bfsdk.viewmodels.BroadcastFilterModel

sealed class BFAnalytics {
    sealed class Event: BFAnalytics() {
        /**
         * LoggedIn extends BFAnalytics directly rather than Event, so a when branch testing for
         * Event does not match it.
         */
        object LoggedIn: BFAnalytics()
    }

    sealed class Loading: BFAnalytics() {
        data class FromDisk(
            val item: String
        ): Loading()

        data class FromMemory(
            val item: String
        ): Loading()

        /**
         * Two Broadcasts events are equal only when both the search parameters and the filter are
         * equal.
         */
        data class Broadcasts(
            val broadcastSearchParams: BFBroadcastSearch,
            val filter: BroadcastFilterModel
        ): Loading()
    }

    sealed class Tapped: BFAnalytics() {
        data class Broadcast(val broadcast: BFBroadcast): Tapped()
        data class Site(val site: BFSite): Tapped()
        data class EmbeddedApp(val app: BFApp): Tapped()
        data class MenuItem(val settingType: String): Tapped()
        data class MenuItemWithLink(val link: String): Tapped()
        data class News(val uri: Uri): BFAnalytics.Tapped()
        object Back: Tapped()
        object Login: Tapped()
        object Logout: Tapped()
        object Search: Tapped()
    }

    sealed class Shown: BFAnalytics() {
        data class Alert(val code: BFAlertCode): BFAnalytics.Shown()
        object ContentContainer: Shown()
        object SiteContainer: Shown()
        object BroadcastContainer: Shown()
        object EmbeddedAppContainer: Shown()
        object PlayerActivityNormal: Shown()
        object PlayerActivityNotification: Shown()
        object Info: BFAnalytics.Shown()
        /**
         * Shown.Search and Tapped.Search are distinct objects, so references need the enclosing
         * class to tell them apart.
         */
        object Search: BFAnalytics.Shown()
        object Social: BFAnalytics.Shown()
        object UserLogin: Shown()
        object NewsContainer: Shown()
    }
}
