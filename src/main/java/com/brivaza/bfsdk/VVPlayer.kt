/*
 * Builds a player identification string from a platform flag, a fixed version, and JSON holding
 * BFClientAPI.DEVICE_TYPE and the Android OS release.
 */
package com.brivaza.bfsdk

import com.brivaza.bfsdk.clientapi.BFClientAPI
import com.google.gson.GsonBuilder

public object VVPlayer {
  data class VVPlayerInfo(val os: String, val osVer: String)
  public fun info(): String {
    val gson = GsonBuilder().create()
    val deviceType = BFClientAPI.DEVICE_TYPE
    val ver = android.os.Build.VERSION.RELEASE
    val json = gson.toJson(VVPlayerInfo(os=deviceType, osVer=ver))
    /**
     * The flag is prefixed directly to the version, so the result starts "VVPlayer/af1.0.9" or
     * "VVPlayer/a1.0.9", followed by a space and the JSON.
     */
    val amazon = if(AmazonQuirks.isAmazonDevice()) { "af" } else { "a" }
    return "VVPlayer/${amazon}1.0.9 ${json}"
  }
}
