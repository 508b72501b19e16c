package com.brivaza.bfsdk

/**
 * Geo check body sent when no location could be obtained, e.g. {"reason":"ForceFailGeoCheck"}.
 */
class ForceFailGeoCheckRequest(val reason: String)
