/*
 * Groups a row ID, its BroadcastIndexHolder list and a start index.
 */
package com.brivaza.bfsdk.viewmodels

data class RowRefresh(
    val rowID: Long,
    val broadcasts: ArrayList<BroadcastIndexHolder>,
    val startIndex: Int
)
