package com.brivaza.bfsdk.adapters

import android.content.Context
import android.os.Build
import android.telephony.CellInfo
import android.telephony.CellInfoGsm
import android.telephony.CellInfoLte
import android.telephony.CellInfoWcdma

import com.brivaza.bfsdk.location.BFCellReceiver
import com.brivaza.bfsdk.location.BFNativeReceiver
import com.brivaza.bfsdk.location.BFWifiReceiver
import com.brivaza.bfsdk.models.vmap.VMAP
import com.google.gson.Gson

import java.net.URLEncoder

import org.json.JSONException
import org.json.JSONObject

/**
 * Finds the device's location from cell towers and Wi-Fi access points (Google's geolocation API),
 * from the device's location services, or from its IP address, and turns coordinates into an
 * address (Google's reverse geocoding). Every use* function reports through its callback exactly
 * once.
 *
 * The Google base addresses are read from the system properties bfsdk.google.geolocation.url and
 * bfsdk.google.geocode.url, defaulting to Google's own.
 */
object Location {
    private const val TAG = "LOCATION"

    private const val SOURCE_TRIANGULATION = "triangulation"
    private const val SOURCE_LOCATION_SERVICES = "location_services"
    private const val SOURCE_IP = "ip"

    private const val GEOLOCATION_URL_PROPERTY = "bfsdk.google.geolocation.url"
    private const val DEFAULT_GEOLOCATION_URL = "https://www.googleapis.com/geolocation/v1/geolocate"
    private const val GEOCODE_URL_PROPERTY = "bfsdk.google.geocode.url"
    private const val DEFAULT_GEOCODE_URL = "https://maps.googleapis.com/maps/api/geocode/json"

    // Value of a cell identity field the device does not know (CellInfo.UNAVAILABLE).
    private const val UNAVAILABLE = Int.MAX_VALUE

    /**
     * A device location. source is "triangulation", "location_services" or "ip"; the address
     * fields are set only after geocoding.
     */
    data class Info(
        val latitude: Double? = null,
        val longitude: Double? = null,
        val source: String? = null,
        val postalCode: String? = null,
        val countryCode: String? = null,
        val city: String? = null,
        val regionName: String? = null,
        val county: String? = null
    ) {
        class InfoBuilder {
            private var latitude: Double? = null
            private var longitude: Double? = null
            private var source: String? = null
            private var postalCode: String? = null
            private var countryCode: String? = null
            private var city: String? = null
            private var regionName: String? = null
            private var county: String? = null

            fun withLatitude(latitude: Double) = apply { this.latitude = latitude }
            fun withLongitude(longitude: Double) = apply { this.longitude = longitude }
            fun withSource(source: String) = apply { this.source = source }
            fun withPostalCode(postalCode: String) = apply { this.postalCode = postalCode }
            fun withCountryCode(countryCode: String) = apply { this.countryCode = countryCode }
            fun withCity(city: String) = apply { this.city = city }
            fun withRegionName(regionName: String) = apply { this.regionName = regionName }
            fun withCounty(county: String) = apply { this.county = county }

            fun build() = Info(latitude, longitude, source, postalCode, countryCode, city, regionName, county)
        }
    }

    interface LocationInfoCallback {
        fun onSuccess(info: Info)
        fun onFailure(failure: LocationFailure)
    }

    enum class LocationFailure {
        GeoCodingFailed,
        GeoCodingFailedDeserialize,
        GeoLocationFailed,
        GeoLocationFailedDeserialize,
        PermissionsNotGranted,
        NoLocationAvailable
    }

    // Request body of Google's geolocation API; the names are Google's.
    private class GeolocationRequest(
        val considerIp: Boolean,
        val cellTowers: List<CellTower>,
        val wifiAccessPoints: List<WifiAccessPoint>
    )

    private class CellTower(
        val cellId: Int,
        val locationAreaCode: Int,
        val mobileCountryCode: Int,
        val mobileNetworkCode: Int
    )

    private class WifiAccessPoint(val macAddress: String, val signalStrength: Int)

    /**
     * True when the device has a way to find its location that the VMAP allows: IP lookup needs no
     * hardware, triangulation needs cell or Wi-Fi, location services need location hardware. A VMAP
     * that allows no way requires nothing of the device.
     */
    fun deviceHasRequiredFeatures(context: Context, vmap: VMAP): Boolean {
        val ipLookup = vmap.usePaidGeoLocation() && vmap.allowIpLookup()
        val triangulation = vmap.usePaidGeoLocation() &&
            (BFCellReceiver.getInstance(context).featureAvailable() || BFWifiReceiver.getInstance(context).featureAvailable())
        val locationServices = vmap.allowUntrustedGeoLocation() && BFNativeReceiver.getInstance(context).featureAvailable()
        return ipLookup || triangulation || locationServices || !allowsAnyWay(vmap)
    }

    /**
     * True when the app holds the permissions of a way to find the location that the VMAP allows;
     * IP lookup needs none, nor does a VMAP that allows no way.
     */
    fun deviceHasRequiredPermissions(context: Context, vmap: VMAP): Boolean {
        val ipLookup = vmap.usePaidGeoLocation() && vmap.allowIpLookup()
        val triangulation = vmap.usePaidGeoLocation() &&
            (BFCellReceiver.getInstance(context).permissionsGranted() || BFWifiReceiver.getInstance(context).permissionsGranted())
        val locationServices = vmap.allowUntrustedGeoLocation() && BFNativeReceiver.getInstance(context).permissionsGranted()
        return ipLookup || triangulation || locationServices || !allowsAnyWay(vmap)
    }

    private fun allowsAnyWay(vmap: VMAP): Boolean = vmap.usePaidGeoLocation() || vmap.allowUntrustedGeoLocation()

    /**
     * Triangulation reads all cells of the device (TelephonyManager.getAllCellInfo), which the
     * platform offers from API 17.
     */
    fun supportsTriangulation(): Boolean = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1

    /**
     * Locates the device with Google's geolocation API. With useTowers the visible cell towers and
     * Wi-Fi access points are sent (source "triangulation"); otherwise only the IP address can be
     * used (source "ip"). considerIp lets Google fall back to the request's IP address.
     */
    fun usePaidLocation(
        context: Context,
        apiKey: String?,
        considerIp: Boolean,
        useTowers: Boolean,
        callback: LocationInfoCallback
    ) {
        val cellTowers = if (useTowers) cellTowers(context) else emptyList()
        val wifiAccessPoints = if (useTowers) wifiAccessPoints(context) else emptyList()
        val source = if (useTowers) SOURCE_TRIANGULATION else SOURCE_IP
        val url = System.getProperty(GEOLOCATION_URL_PROPERTY, DEFAULT_GEOLOCATION_URL) + "?key=" + encode(apiKey)
        val request = HTTPClient.Request(url).apply {
            method = 1
            body = Gson().toJson(GeolocationRequest(considerIp, cellTowers, wifiAccessPoints))
        }
        Log.debug(TAG, "Requesting geolocation with ${cellTowers.size} cell towers and ${wifiAccessPoints.size} access points")
        HTTPClient(context).send(request, object : HTTPClient.Callback() {
            override fun onSuccess(response: HTTPClient.Response) {
                val info = try {
                    val location = JSONObject(response.body).getJSONObject("location")
                    Info.InfoBuilder()
                        .withLatitude(location.getDouble("lat"))
                        .withLongitude(location.getDouble("lng"))
                        .withSource(source)
                        .build()
                } catch (e: JSONException) {
                    callback.onFailure(LocationFailure.GeoLocationFailedDeserialize)
                    return
                }
                callback.onSuccess(info)
            }

            override fun onError(error: HTTPClient.Error) {
                Log.debug(TAG, "Geolocation failed (${error.code}): ${error.message}")
                callback.onFailure(LocationFailure.GeoLocationFailed)
            }
        })
    }

    /**
     * Uses the most recent last known location of the device's location services.
     */
    fun useFreeLocation(context: Context, callback: LocationInfoCallback) {
        val receiver = BFNativeReceiver.getInstance(context)
        if (!receiver.permissionsGranted()) {
            callback.onFailure(LocationFailure.PermissionsNotGranted)
            return
        }
        val location = receiver.lastKnownLocation()
        if (location == null) {
            callback.onFailure(LocationFailure.NoLocationAvailable)
            return
        }
        callback.onSuccess(
            Info.InfoBuilder()
                .withLatitude(location.latitude)
                .withLongitude(location.longitude)
                .withSource(SOURCE_LOCATION_SERVICES)
                .build()
        )
    }

    /**
     * Adds the address of info's coordinates with Google's reverse geocoding; PaidCodingCallback
     * reads the answer. Without coordinates there is nothing to geocode and GeoCodingFailed is
     * reported.
     */
    fun usePaidCoding(context: Context, info: Info?, apiKey: String?, callback: LocationInfoCallback) {
        val latitude = info?.latitude
        val longitude = info?.longitude
        if (info == null || latitude == null || longitude == null) {
            callback.onFailure(LocationFailure.GeoCodingFailed)
            return
        }
        val request = HTTPClient.Request(System.getProperty(GEOCODE_URL_PROPERTY, DEFAULT_GEOCODE_URL)).apply {
            // Plain decimal notation: Double.toString would give e.g. "1.0E-4" for small values.
            queryString = "latlng=${latitude.toBigDecimal().toPlainString()},${longitude.toBigDecimal().toPlainString()}" +
                "&key=${encode(apiKey)}"
        }
        HTTPClient(context).send(request, PaidCodingCallback(info, callback, context.applicationContext))
    }

    private fun encode(value: String?): String = URLEncoder.encode(value ?: "", "UTF-8")

    private fun cellTowers(context: Context): List<CellTower> {
        val receiver = BFCellReceiver.getInstance(context)
        if (!receiver.featureAvailable() || !receiver.permissionsGranted()) {
            return emptyList()
        }
        return receiver.cellInfo().mapNotNull { toCellTower(it) }
    }

    @Suppress("DEPRECATION")
    private fun toCellTower(cellInfo: CellInfo): CellTower? {
        val tower = when (cellInfo) {
            is CellInfoGsm -> cellInfo.cellIdentity.let { CellTower(it.cid, it.lac, it.mcc, it.mnc) }
            is CellInfoWcdma -> cellInfo.cellIdentity.let { CellTower(it.cid, it.lac, it.mcc, it.mnc) }
            is CellInfoLte -> cellInfo.cellIdentity.let { CellTower(it.ci, it.tac, it.mcc, it.mnc) }
            else -> null
        } ?: return null
        // Cells the device cannot fully identify are of no use to Google.
        val known = listOf(tower.cellId, tower.locationAreaCode, tower.mobileCountryCode, tower.mobileNetworkCode)
            .none { it == UNAVAILABLE }
        return if (known) tower else null
    }

    private fun wifiAccessPoints(context: Context): List<WifiAccessPoint> {
        val receiver = BFWifiReceiver.getInstance(context)
        if (!receiver.featureAvailable() || !receiver.permissionsGranted()) {
            return emptyList()
        }
        return receiver.scanResults().map { WifiAccessPoint(it.BSSID, it.level) }
    }
}
