/*
 * Groups three app config URLs: release, debug and redirect.
 */
package com.brivaza.bfcommon

data class BootStrapConfigModel (
    val releaseAppConfigUrl: String,
    val debugAppConfigUrl: String,
    val redirectAppConfigUrl: String
)
