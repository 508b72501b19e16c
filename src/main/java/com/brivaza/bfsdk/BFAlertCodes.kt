/*
 * Maps BFAlertCode values to user-facing alert titles and message text. Titles come from
 * getAlertTitleFrom; message text comes from the private getErrorMessageFromCode, which
 * formatErrorMessage wraps, appending the code's code value in parentheses unless codeIncludesTag
 * or a caller override says not to. formatErrorMessageWithCustomMessage puts caller text above a
 * divider and then the formatted message. Codes not listed in a given when fall back to the
 * default title or message. Everything sits in a companion object of vals and functions, so it is
 * called on the class with no instance and no mutable state.
 */
package com.brivaza.bfsdk

import com.brivaza.bfsdk.BFAlertCode.*

class BFAlertCodes {
    companion object {

        /**
         * Returned by getErrorMessageFromCode for any code without its own branch.
         */
        private val defaultAlertMessage =
            "There was an issue loading data. Please check your network and try again."
        /**
         * Public, unlike the other defaults; it is the title for every code not matched in
         * getAlertTitleFrom.
         */
        val defaultAlertTitle = "Error"
        private const val supportPhone = "XXX-XXX-XXX"
        /**
         * Interpolated into the live linear failure message.
         */
        private const val supportEmail = "help@videoplatform.example"

        /**
         * These titles should be more human-readable than vanilla `Error`
         */
        fun getAlertTitleFrom(alertCode: BFAlertCode): String {
            // A code can have a specific message but no specific title: failedToLogin falls to
            // else here and gets "Error" while getErrorMessageFromCode gives it its own text.
            return when (alertCode) {
                userCurrentlyNotLoggedIn -> {
                    "Not Logged in"
                }
                loginExpired -> {
                    "Expired Login"
                }
                tooManyUsersOnAccount -> {
                    "Too many users"
                }
                userAccessToAccessPassHasBeenRevoked, userDoesNotHaveAccessToContent -> {
                    "Not Authorized"
                }
                // All nine geo-block codes share one title, though their messages differ.
                geoBlockStatusError, geoBlockFailedToGetDomain, geoBlockFailedToGetVMap, geoBlockNoVmapIP, geoBlockUndeterminedLocation, geoBlockUnset, geoBlockDeviceDoeNotHaveRequiredPermissions, geoBlockDeviceDoesNotHaveRequiredFeatures, geoBlockIsInGeoBlockedRegion -> {
                    "Region Locked broadcast"
                }
                else -> {
                    defaultAlertTitle
                }
            }
        }

        /**
         * A null includeTagOverride defers to codeIncludesTag, while true or false forces the
         * choice. For example, userCurrentlyNotLoggedIn with null gives the bare message, but with
         * true gives the message followed by " (" + its code + ")"; loginExpired with null gets
         * the suffix.
         */
        fun formatErrorMessage(errorCode: BFAlertCode, includeTagOverride: Boolean? = null): String {
            return if (includeTagOverride ?: codeIncludesTag(errorCode)) {
                "${getErrorMessageFromCode(errorCode)} (${errorCode.code})"
            } else {
                getErrorMessageFromCode(errorCode)
            }
        }

        fun formatErrorMessageWithCustomMessage(errorCode: BFAlertCode, customMessage: String): String {
            // The result is the custom text, a space, a newline, "----", a newline, then the
            // formatted message; no override is passed, so the default tag rule applies.
            return "${customMessage} \n----\n${formatErrorMessage(errorCode)}"
        }

        private fun getErrorMessageFromCode(errorCode: BFAlertCode): String {
            // Several codes share one branch; anything unlisted returns defaultAlertMessage.
            return when (errorCode) {
                userCurrentlyNotLoggedIn -> {
                    "You have not logged in yet. Please go to the Login menu to login."
                }
                tooManyUsersOnAccount -> {
                    "There are too many users viewing this account. Close some players before trying to open a new one."
                }
                failedToLogin -> {
                    "There was an issue logging you in. Please check your network connection and try again"
                }
                loginExpired -> {
                    "User login expired. Please log out and log back in."
                }
                userDoesNotHaveAccessToContent -> {
                    "Sorry, your account does not have access to this content"
                }
                userAccessToAccessPassHasBeenRevoked -> {
                    "Sorry, your account no longer has access to this content. You can go to Restore Purchases in the menu to get an accurate list of purchased Access Passes"
                }
                // The four broadcast-set load variants (general, timeout, no message, empty) show
                // the same text.
                failedToLoadBroadcastSet, failedToLoadBroadcastSet_Timeout,
                failedToLoadBroadcastSet_NoMessage, failedToLoadBroadcastSet_Empty
                -> {
                    "There was an issue loading some broadcasts. Please refresh and try again."
                }
                googlePlayServicesError -> {
                    "To be able to edit your notification preferences, you will need to download Google Play Services."
                }
                noNetworkConnectionError -> {
                    "You may not be connected to the internet. Please check you connection and try again."
                }
                failedToLoadLiveLinear, failedToLoadLiveLinearFromResponse -> {
                    "There was an issue loading the Live Linear Player. Please contact ${supportEmail} for support."
                }
                // GEO Block Errors
                geoBlockNoVmapIP,
                geoBlockFailedToGetVMap,
                geoBlockFailedToGetDomain,
                geoBlockStatusError
                -> {
                    "This broadcast is blocked in some regions. Unfortunately we could not accurately determine your location to verify your region is not blocked"
                }
                // Unlike the four geo-block lookup failures above, an undetermined location adds
                // advice about airplane mode, wifi and location permission.
                geoBlockUndeterminedLocation -> {
                    "This broadcast is blocked in some regions. Unfortunately we could not accurately determine your location to verify your region is not blocked. Please check to make sure your device is not in Airplane mode, wifi is turned on and you have given this app permission to use location services and please try again."
                }
                geoBlockUnset -> {
                    "This Broadcast might be region locked"
                }
                geoBlockIsInGeoBlockedRegion ->
                    "This broadcast is not available to view in your region"
                geoBlockDeviceDoeNotHaveRequiredPermissions ->
                    "This broadcast is region locked. Because this app does not have the required permissions to get your location you do not have access to this content. Please change your location settings."
                geoBlockDeviceDoesNotHaveRequiredFeatures ->
                    "This broadcast is region locked. Unfortunately your device does not have the required features to accurately get your location. Because of this you will not have access to this content."
                else -> {
                    defaultAlertMessage
                }
            }
        }

        private fun codeIncludesTag(errorCode: BFAlertCode): Boolean {
            // The when is negated, so its true branches mean omit the code: the three access and
            // login codes return false and are shown without a suffix, and every other code
            // returns true.
            return !when (errorCode) {
                userDoesNotHaveAccessToContent -> {
                    true
                }
                userAccessToAccessPassHasBeenRevoked -> {
                    true
                }
                userCurrentlyNotLoggedIn -> {
                    true
                }
                else -> {
                    false
                }

            }
        }
    }

}
