package com.brivaza.bfsdk.location

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.PackageManager
import android.telephony.CellInfo
import android.telephony.TelephonyManager

import androidx.core.content.ContextCompat

/**
 * Reads the cell towers the device sees, for locating it by triangulation.
 */
class BFCellReceiver private constructor(private val context: Context) {
    private val telephonyManager = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager?

    fun permissionsGranted(): Boolean =
        ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED

    fun featureAvailable(): Boolean = context.packageManager.hasSystemFeature(PackageManager.FEATURE_TELEPHONY)

    /**
     * The cells currently seen, empty when none are reported. Needs permissionsGranted().
     */
    @SuppressLint("MissingPermission")
    fun cellInfo(): List<CellInfo> = telephonyManager?.allCellInfo ?: emptyList()

    companion object {
        private var instance: BFCellReceiver? = null

        /**
         * One receiver per application context; a new application context gets a new receiver.
         */
        @JvmStatic
        @Synchronized
        fun getInstance(context: Context): BFCellReceiver {
            val applicationContext = context.applicationContext
            return instance?.takeIf { it.context === applicationContext }
                ?: BFCellReceiver(applicationContext).also { instance = it }
        }
    }
}
