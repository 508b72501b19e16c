package com.brivaza.bfsdk

import android.os.Build

object AmazonQuirks {
    /**
     * Amazon (Fire) devices report "Amazon" as their manufacturer.
     */
    fun isAmazonDevice(): Boolean {
        return Build.MANUFACTURER.equals("Amazon", ignoreCase = true)
    }
}
