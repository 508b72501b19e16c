package com.brivaza.bfsdk.location

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationManager

import androidx.core.content.ContextCompat

/**
 * Reads the device's own location services (LocationManager).
 */
class BFNativeReceiver private constructor(private val context: Context) {
    private val locationManager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager?

    // Either fine or coarse location is enough for the last known location.
    fun permissionsGranted(): Boolean =
        ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
            ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED

    fun featureAvailable(): Boolean = context.packageManager.hasSystemFeature(PackageManager.FEATURE_LOCATION)

    /**
     * Names of the enabled location providers.
     */
    fun providersAvailable(): List<String> = locationManager?.getProviders(true) ?: emptyList()

    /**
     * The most recent last known location over the enabled providers, or null when none has one.
     * Needs permissionsGranted().
     */
    @SuppressLint("MissingPermission")
    fun lastKnownLocation(): Location? =
        providersAvailable().mapNotNull { locationManager?.getLastKnownLocation(it) }.maxByOrNull { it.time }

    companion object {
        private var instance: BFNativeReceiver? = null

        /**
         * One receiver per application context; a new application context gets a new receiver.
         */
        @JvmStatic
        @Synchronized
        fun getInstance(context: Context): BFNativeReceiver {
            val applicationContext = context.applicationContext
            return instance?.takeIf { it.context === applicationContext }
                ?: BFNativeReceiver(applicationContext).also { instance = it }
        }
    }
}
