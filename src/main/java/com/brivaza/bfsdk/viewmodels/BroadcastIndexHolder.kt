package com.brivaza.bfsdk.viewmodels

import com.brivaza.bfsdk.models.api.BFBroadcast

/**
 * A broadcast with its position in its row; index counts across all pages loaded for the row.
 */
data class BroadcastIndexHolder(
    val index: Int,
    val rowID: Long,
    val broadcast: BFBroadcast
)
