/*
 * Decides whether a region-blocking broadcast may play where the device is.
 * getBroadcastGeoBlockedStatus drives the flow: it fetches the VMAP, checks device features and
 * permissions, finds a location through a fallback chain, geocodes it if the VMAP allows, and
 * posts it to the server's broadcast auth endpoint. Each callback-based step is wrapped in
 * suspendCoroutine, and runCatching turns its failure into a GeoBlockCheckStatus rather than an
 * exception. The tried flags are state shared by one instance across a check, so two checks on the
 * same instance must not overlap.
 */
package com.brivaza.bfsdk

import android.content.Context

import com.brivaza.bfsdk.adapters.HTTPClient
import com.brivaza.bfsdk.adapters.Location
import com.brivaza.bfsdk.adapters.Log
import com.brivaza.bfsdk.models.api.BFBroadcast
import com.brivaza.bfsdk.models.vmap.VMAP
import com.google.gson.FieldNamingPolicy
import com.google.gson.GsonBuilder

import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

/**
 * Location Verification Life Cycle Diagram
 * 1. get the url for the VMAP
 * 2. look at the VMAP if triangulation is allowed
 * 3. get the device location by triangulation, location services or IP look up, as the VMAP allows
 * 4. Geocoding request - decode the location into a readable address
 * 5. Geo Check - Do we have a broadcast/auth for this location
 * 6. Return the resulting status
 * */
internal class BroadcastGeoBlockChecker(private val context: Context, private val domain: String) {
  /**
   * Each flag is set once its source has been tried in the current check; getDeviceLocation skips
   * flagged sources, which limits its recursion to three attempts.
   */
  private var triedPaidGeoLocation = false
  private var triedFreeGeoLocation = false
  private var triedIPGeoLocation = false
  /**
   * Reset at the start of every check; wasGeoCoded is also cleared before each geocode request.
   */
  private var wasGeoCoded = false
  private var usedCache = false


  suspend fun getBroadcastGeoBlockedStatus(broadcast: BFBroadcast): GeoBlockCheckStatus {
    // Reset per call so getDeviceLocation can try triangulation, location services and IP lookup
    // again; its fallback chain skips any source whose flag is already set.
    triedPaidGeoLocation = false
    triedFreeGeoLocation = false
    triedIPGeoLocation = false
    wasGeoCoded = false
    usedCache = false
    // Broadcasts without region blocking return before any network call.
    if (!broadcast.isRegionBlocking) {
      return GeoBlockCheckStatus.IsNotGeoBlocked
    }
    // Only do checking for geofenced broadcasts
    Log.debug("LOCATION", "Requesting VMAP")
    // 1. get the VMAP url and fetch
    val vmap = runCatching { getVMap(broadcast.vmapUrl) }.getOrNull() ?: return GeoBlockCheckStatus.FailedToGetVMAP
    Log.debug("LOCATION", "VMAP Request Good")
    if (!deviceHasRequiredFeatures(vmap)) {
      // The server is still asked, with no location, so its block message can be shown; if that
      // request fails the message is null.
      val check = runCatching { geoCheck(broadcast, null) }.getOrNull()
      return GeoBlockCheckStatus.DeviceDoesNotHaveRequiredFeatures(check?.blockMessage)
    }
    if (!deviceHasRequiredPermissions(vmap)) {
      val check = runCatching { geoCheck(broadcast, null) }.getOrNull()
      return GeoBlockCheckStatus.DeviceDoesNotHaveRequiredPermissions(check?.blockMessage)
    }
    Log.debug("LOCATION", "Requesting Device Location")
    // 2. get the device hardware locations
    val uncodedLocation = runCatching { getDeviceLocation(vmap) }.getOrNull()
    if (uncodedLocation == null) {
      val check = runCatching { geoCheck(broadcast, null) }.getOrNull()
      // When even the location-less check fails, the generic in-region message is used instead.
      if (check == null) {
        return GeoBlockCheckStatus.UndeterminedLocation(
          BFAlertCodes.formatErrorMessage(BFAlertCode.geoBlockIsInGeoBlockedRegion)
        )
      }
      return GeoBlockCheckStatus.UndeterminedLocation(check.blockMessage)

    }
    Log.debug("LOCATION", "Device Location Request Good")
    Log.debug("LOCATION", "Requesting Geo Code if needed")
    // 3. geo code if needed  -  if it isn't needed the uncodedLocation is used
    val geoCodeResult = runCatching { geoCode(vmap, uncodedLocation) }
    val geoCodedLocation = if (vmap.usePaidGeoCoding()) {
      geoCodeResult.getOrNull()
    } else uncodedLocation

    if (geoCodedLocation == null) {
      return GeoBlockCheckStatus.UndeterminedLocation(null)
    }
    Log.debug("LOCATION", "Requesting Geo Check")
    val check = runCatching { geoCheck(broadcast, geoCodedLocation) }.getOrNull()
    if (check == null) {
      return GeoBlockCheckStatus.UndeterminedLocation(null)
    }
    // The server's isGeoBlocked flag alone decides the outcome; the device never compares regions
    // itself.
    if (!check.isGeoBlocked) {
      return GeoBlockCheckStatus.IsNotInGeoBlockedRegion(broadcast, geoCodedLocation)
    }
    // A blocked result with no server message falls back to the generic in-region message.
    val message = check.blockMessage ?: BFAlertCodes.formatErrorMessage(BFAlertCode.geoBlockIsInGeoBlockedRegion)
    return GeoBlockCheckStatus.IsInGeoBlockedRegion(broadcast, message)
  }

  private suspend fun geoCheck(broadcast: BFBroadcast, location: Location.Info?): GeoCheck = suspendCoroutine { c ->
    val httpClient = HTTPClient(context)
    val request = HTTPClient.Request("https://${domain}/api/broadcast/auth/${broadcast.id}").apply {
      method = 1
    }
    // The naming policy writes camelCase properties as snake_case keys, so a property named
    // placeName is sent as place_name.
    val gson = GsonBuilder()
      .setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
      .create()
    // With no location, the request tells the server that there is none
    if (location == null) {
      request.body = gson.toJson(ForceFailGeoCheckRequest("ForceFailGeoCheck"))
    } else {
      gson.toJson(location)
        .also {
          Log.debug("LOCATION", "Using Location for Broadcast ID ${broadcast.id}: $it")
        }.also {
          request.body = it
        }
    }

    // The coroutine stays suspended until GeoCheckCallback resumes c.
    httpClient.send(request, GeoCheckCallback(c))
  }


  private suspend fun geoCode(vmap: VMAP, uncodedLocation: Location.Info?): Location.Info? = suspendCoroutine { c ->
    wasGeoCoded = false
    // The checker itself is handed to the callback along with the VMAP and the raw location.
    val callback = GeoCodeCallback(c, this, vmap, uncodedLocation)
    if (vmap.usePaidGeoCoding()) {
      Log.debug("LOCATION", "Attempting Geo Code")
      Location.usePaidCoding(context, uncodedLocation, vmap.googleMapsApiKey, callback)
    } else {
      Log.debug("LOCATION", "VMAP does not allow for geoCoding")
      // Resuming with null here is expected, not an error; the caller ignores this result when
      // paid geocoding is off.
      c.resume(null)
    }
  }

  private suspend fun getDeviceLocation(vmap: VMAP): Location.Info? {
    var location: Location.Info? = null
    // Example: with paid location and IP lookup allowed, untrusted location disallowed and
    // triangulation supported, the first call triangulates; if that yields null, the recursive
    // call finds only useIPLookUp still true.
    val useTriangulation = !triedPaidGeoLocation && vmap.usePaidGeoLocation() && Location.supportsTriangulation()
    val useLocationServices = !triedFreeGeoLocation && vmap.allowUntrustedGeoLocation()
    // IP look up only if allowed
    val useIPLookUp = !triedIPGeoLocation && vmap.usePaidGeoLocation() && vmap.allowIpLookup()

    // if no ip then we aren't doing anything else
    if (vmap.ipAddress == null) {
      // Without an IP address in the VMAP, no source is tried at all.
      return null
    }

    when {
      useTriangulation -> {
        Log.debug("LOCATION", "Attempting to useTriangulation")
        location = runCatching { triangulateLocation(vmap) }.getOrNull()
        triedPaidGeoLocation = true
        if (location == null) {
          Log.debug("LOCATION", "Triangulation returned with no location")
          // Recursing recomputes the three choices with this source's flag now set, so the next
          // allowed source is tried.
          return getDeviceLocation(vmap)
        }
      }
      useLocationServices -> {
        Log.debug("LOCATION", "Attempting to useLocationServices")
        location = runCatching { locationServicesLocation() }.getOrNull()
        triedFreeGeoLocation = true
        if (location == null) {
          Log.debug("LOCATION", "LocationServices returned with no location")
          return getDeviceLocation(vmap)
        }
      }
      useIPLookUp -> {
        Log.debug("LOCATION", "Attempting to useIpLookUp")
        // Unlike the other branches, a null IP result does not recurse; it falls through and null
        // is returned.
        location = runCatching { IPLocation(vmap) }.getOrNull()
        triedIPGeoLocation = true
        if (location == null) {
          Log.debug("LOCATION", "IP Look up  returned with no location")
        }
      }
      else -> {
        // Reached when every allowed source is flagged or none is allowed; location is still null
        // here.
        Log.debug("LOCATION", "All Location services failed to get location")
        return location
      }
    }
    if (vmap.ipAddress == null) {
      Log.error("No IP Address available in VMAP for Geo Location signing")
      return null
    }
    Log.debug("LOCATION", "Location fetch successful. Resuming suspendCoroutine!")
    return location
  }

  /**
   * Triangulation and IP lookup both use Location.usePaidLocation and differ in the two boolean
   * arguments and the callback type.
   */
  private suspend fun triangulateLocation(vmap: VMAP): Location.Info? = suspendCoroutine {
    Location.usePaidLocation(
      context,
      vmap.googleMapsApiKey,
      vmap.allowIpLookup(),
      true,
      TriangulateLocationCallback(it, this, vmap)
    )
  }

  private suspend fun locationServicesLocation(): Location.Info? = suspendCoroutine {
    Location.useFreeLocation(context, LocationServicesLocationCallback(it, this))
  }

  private suspend fun IPLocation(vmap: VMAP): Location.Info? = suspendCoroutine {
    Location.usePaidLocation(
      context,
      vmap.googleMapsApiKey,
      true,
      false,
      IPLocationCallback(it, this, vmap)
    )
  }

  /**
   * The VMAP URL comes from the broadcast, and VMapCallback resumes the coroutine with the parsed
   * VMAP.
   */
  private suspend fun getVMap(vmapURL: String): VMAP {
    return suspendCoroutine {
      val httpClient = HTTPClient(context)
      val request = HTTPClient.Request(vmapURL)
      httpClient.send(request, VMapCallback(it))
    }
  }

  /**
   * Both checks delegate to Location with the VMAP, so what counts as required is decided there.
   */
  private fun deviceHasRequiredFeatures(vmap: VMAP): Boolean = Location.deviceHasRequiredFeatures(context, vmap)
  private fun deviceHasRequiredPermissions(vmap: VMAP): Boolean = Location.deviceHasRequiredPermissions(context, vmap)
}
