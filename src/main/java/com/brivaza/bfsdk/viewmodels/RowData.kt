package com.brivaza.bfsdk.viewmodels

import com.brivaza.bfsdk.models.appconfig.BFBroadcastSearch

/**
 * Paging state of one broadcast row. currentPage is the last page received and totalPages the
 * page count the server reported for it.
 */
class RowData(
    val rowID: Long,
    var filter: BroadcastFilterModel?,
    val broadcastSearchParams: BFBroadcastSearch,
    var currentPage: Int,
    var totalPages: Int,
    val broadcasts: ArrayList<BroadcastIndexHolder>,
    var isBusy: Boolean,
    var latestIndex: Int
) {
    val isEndOfBroadcastPage: Boolean
        get() = currentPage >= totalPages
}
