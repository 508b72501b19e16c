package com.brivaza.bfsdk

import com.brivaza.bfsdk.adapters.Location
import com.brivaza.bfsdk.adapters.Log
import com.brivaza.bfsdk.models.vmap.VMAP

import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

/**
 * Resumes c with the geocoded location.
 * A failure resumes with null, so the checker moves on.
 */
internal class GeoCodeCallback(
    private val c: Continuation<Location.Info?>,
    checker: BroadcastGeoBlockChecker,
    vmap: VMAP,
    uncoded: Location.Info?
) : Location.LocationInfoCallback {
    override fun onSuccess(info: Location.Info) {
        c.resume(info)
    }

    override fun onFailure(failure: Location.LocationFailure) {
        Log.debug("LOCATION", "GeoCodeCallback failed: $failure")
        c.resume(null)
    }
}
