package com.brivaza.bfsdk.location

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.PackageManager
import android.net.wifi.ScanResult
import android.net.wifi.WifiManager

import androidx.core.content.ContextCompat

/**
 * Reads the Wi-Fi access points of the last scan, for locating the device by triangulation.
 */
class BFWifiReceiver private constructor(private val context: Context) {
    private val wifiManager = context.getSystemService(Context.WIFI_SERVICE) as WifiManager?

    // Scan results need both the Wi-Fi state and the fine location permission.
    fun permissionsGranted(): Boolean =
        ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_WIFI_STATE) == PackageManager.PERMISSION_GRANTED &&
            ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED

    fun featureAvailable(): Boolean = context.packageManager.hasSystemFeature(PackageManager.FEATURE_WIFI)

    /**
     * The access points of the last scan, empty when there are none. Needs permissionsGranted().
     */
    @SuppressLint("MissingPermission")
    fun scanResults(): List<ScanResult> = wifiManager?.scanResults ?: emptyList()

    companion object {
        private var instance: BFWifiReceiver? = null

        /**
         * One receiver per application context; a new application context gets a new receiver.
         */
        @JvmStatic
        @Synchronized
        fun getInstance(context: Context): BFWifiReceiver {
            val applicationContext = context.applicationContext
            return instance?.takeIf { it.context === applicationContext }
                ?: BFWifiReceiver(applicationContext).also { instance = it }
        }
    }
}
