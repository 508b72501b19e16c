package com.brivaza.bfsdk

import com.brivaza.bfsdk.adapters.Location
import com.brivaza.bfsdk.adapters.Log
import com.brivaza.bfsdk.models.vmap.VMAP

import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

/**
 * Resumes c with the location found from cell towers and Wi-Fi access points.
 * A failure resumes with null, so the checker moves on.
 */
internal class TriangulateLocationCallback(
    private val c: Continuation<Location.Info?>,
    checker: BroadcastGeoBlockChecker,
    vmap: VMAP
) : Location.LocationInfoCallback {
    override fun onSuccess(info: Location.Info) {
        c.resume(info)
    }

    override fun onFailure(failure: Location.LocationFailure) {
        Log.debug("LOCATION", "TriangulateLocationCallback failed: $failure")
        c.resume(null)
    }
}
