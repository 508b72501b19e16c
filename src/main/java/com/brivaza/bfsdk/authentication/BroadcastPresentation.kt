package com.brivaza.bfsdk.authentication

import com.brivaza.bfsdk.adapters.Location
import com.brivaza.bfsdk.models.api.AppAuthLimits
import com.brivaza.bfsdk.models.api.BFBroadcast

/**
 * What the player is started with once every access check has passed. limits is null when no
 * authentication ran, location is null when no geo lookup ran.
 */
data class BroadcastPresentation(
    val broadcast: BFBroadcast,
    val isAudioOnly: Boolean,
    val limits: AppAuthLimits?,
    val location: Location.Info?
)
