package com.brivaza.bfsdk

import com.brivaza.bfsdk.adapters.Location
import com.brivaza.bfsdk.adapters.Log

import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

/**
 * Resumes c with the location from the device's location services.
 * A failure resumes with null, so the checker moves on.
 */
internal class LocationServicesLocationCallback(
    private val c: Continuation<Location.Info?>,
    checker: BroadcastGeoBlockChecker
) : Location.LocationInfoCallback {
    override fun onSuccess(info: Location.Info) {
        c.resume(info)
    }

    override fun onFailure(failure: Location.LocationFailure) {
        Log.debug("LOCATION", "LocationServicesLocationCallback failed: $failure")
        c.resume(null)
    }
}
