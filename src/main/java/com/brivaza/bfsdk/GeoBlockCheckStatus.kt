/*
 * Models the outcomes of a broadcast geo-block check as one sealed type, so an exhaustive when
 * covers each case. Outcomes without data are singletons; the rest carry what a handler needs: the
 * broadcast and location that passed, or a block message.
 */
package com.brivaza.bfsdk

import com.brivaza.bfsdk.adapters.Location
import com.brivaza.bfsdk.models.api.BFBroadcast

/**
 * Result of BroadcastGeoBlockChecker.getBroadcastGeoBlockedStatus. BroadcastAccessViewModel maps
 * each status to an alert, or lets the broadcast play for IsNotGeoBlocked and
 * IsNotInGeoBlockedRegion.
 */
sealed class GeoBlockCheckStatus {
    data object IsNotGeoBlocked : GeoBlockCheckStatus()
    data object FailedToGetVMAP : GeoBlockCheckStatus()
    data object FailedToGetDomain : GeoBlockCheckStatus()
    data object NoVMapIP : GeoBlockCheckStatus()
    data object Error : GeoBlockCheckStatus()
    data class IsNotInGeoBlockedRegion(val broadcast: BFBroadcast, val location: Location.Info) : GeoBlockCheckStatus()
    data class IsInGeoBlockedRegion(val broadcast: BFBroadcast, val blockMessage: String) : GeoBlockCheckStatus()
    /**
     * The block message is nullable here, unlike in IsInGeoBlockedRegion, so handlers must allow
     * for it being missing.
     */
    data class UndeterminedLocation(val blockMessage: String?) : GeoBlockCheckStatus()
    data class DeviceDoesNotHaveRequiredFeatures(val blockMessage: String?) : GeoBlockCheckStatus()
    data class DeviceDoesNotHaveRequiredPermissions(val blockMessage: String?) : GeoBlockCheckStatus()
}
