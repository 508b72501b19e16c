/*
 * Resolves per-platform device overrides from a BFAppConfig. The build flavor maps to one of four
 * platforms. That platform then selects either its override config URI or the minimum version that
 * unlocks the override. Without a deviceOverride the results are null and false.
 */
package com.brivaza.bfcommon

import android.net.Uri
import com.brivaza.bfsdk.models.appconfig.BFAppConfig

/**
 * Matches by substring. A flavor containing both "android" and "tv" is AndroidTV, "tv" alone gives
 * AmazonFireTV, and a flavor with neither is AmazonFire.
 */
private fun BFAppConfig.getCurrentPlatform (flavor: String): CurrentPlatform {
    val platform: CurrentPlatform = if (flavor.contains("android")) {
        if (flavor.contains("tv")) CurrentPlatform.AndroidTV else CurrentPlatform.Android
    } else if (flavor.contains("tv")) {
        CurrentPlatform.AmazonFireTV
    } else {
        CurrentPlatform.AmazonFire
    }
    return platform
}

fun BFAppConfig.getAppConfigOverride (flavor: String) : Uri? {
    if (this.deviceOverride != null) {
        val currentPlatform = this.getCurrentPlatform(flavor)
        return when (currentPlatform) {
            CurrentPlatform.Android -> this.deviceOverride.androidMobile
            CurrentPlatform.AndroidTV -> this.deviceOverride.androidTV
            CurrentPlatform.AmazonFire -> this.deviceOverride.amazonFireMobile
            CurrentPlatform.AmazonFireTV -> this.deviceOverride.amazonFireTV
        }
    }
    return null
}

fun BFAppConfig.meetsVersionOverride(versionCode: Int, flavor: String) : Boolean {
    val currentVersion = Version(versionCode)
    if (this.deviceOverride != null) {
        val currentPlatform = this.getCurrentPlatform(flavor)
        val minOverrideVersion = when (currentPlatform) {
            CurrentPlatform.Android -> this.deviceOverride.androidMobileMinUnlockedVersion
            CurrentPlatform.AndroidTV -> this.deviceOverride.androidTVMinUnlockedVersion
            CurrentPlatform.AmazonFire -> this.deviceOverride.amazonFireMobileMinUnlockedVersion
            CurrentPlatform.AmazonFireTV -> this.deviceOverride.amazonFireTVMinUnlockedVersion
        } ?: return false
        val minOverrideVersionParsed = Version(minOverrideVersion)
        // The override applies only when this build's version is at or above the platform's
        // minimum.
        return currentVersion >= minOverrideVersionParsed
    }
    return false
}
