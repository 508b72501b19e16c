package com.brivaza.bfsdk

/**
 * The server's answer to a geo check, read with snake_case names: is_geo_blocked, block_message.
 */
class GeoCheck(
    val isGeoBlocked: Boolean = false,
    val blockMessage: String? = null
)
