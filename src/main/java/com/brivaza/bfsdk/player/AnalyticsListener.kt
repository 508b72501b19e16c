package com.brivaza.bfsdk.player

/**
 * Registered on a PlayerInstance, which keeps it but does not call it yet.
 */
interface AnalyticsListener
