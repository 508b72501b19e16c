/*
 * States a broadcast load can report; only FetchedBroadcasts carries data. The cases are plain
 * classes, not objects, so match them with is, not equality.
 */
package com.brivaza.bfsdk.viewmodels

import com.brivaza.bfsdk.models.api.BFBroadcast

sealed class BroadcastViewModelStatus {
    class Refreshing : BroadcastViewModelStatus()
    class FetchingBroadcasts : BroadcastViewModelStatus()
    class Error : BroadcastViewModelStatus()
    class FinishedPagination : BroadcastViewModelStatus()
    class FinishedLastLoad : BroadcastViewModelStatus()
    class FetchedBroadcasts(val broadcasts: ArrayList<BFBroadcast>) : BroadcastViewModelStatus()
}
