package com.brivaza.bfsdk.authentication

import com.brivaza.bfsdk.models.api.AppAuthLimits
import com.brivaza.bfsdk.models.api.BFBroadcast

/**
 * A granted authentication. limits is what the server sent with the grant and may be null.
 */
data class Authentication(
    val broadcast: BFBroadcast,
    val isAudioOnly: Boolean,
    val limits: AppAuthLimits?
)
