/*
 * Four platform values, a base and a TV variant for each family.
 */
package com.brivaza.bfcommon

enum class CurrentPlatform {
    Android,
    AndroidTV,
    AmazonFire,
    AmazonFireTV
}
