package com.brivaza.bfsdk.viewmodels

import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.brivaza.bfsdk.clientapi.BFClientAPI
import com.brivaza.bfsdk.clientapi.Callback
import com.brivaza.bfsdk.clientapi.request.BroadcastRequest
import com.brivaza.bfsdk.clientapi.response.BroadcastResponse
import com.brivaza.bfsdk.livedata.ActiveMutableLiveData
import com.brivaza.bfsdk.models.appconfig.BFBroadcastSearch
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.async

/**
 * ViewModel for loading pages of broadcasts for grid rows.
 *
 *   - Responsible for converting API objects to presentation data.
 *   - Exposes LiveData<T> events to be observed by the row holders.
 *
 */

class BroadcastRowViewModel(private val clientAPI: BFClientAPI) : ViewModel() {

    /**
     * Kept private and exposed through updateRowEvent, which returns this same instance.
     */
    private val rowRefreshEvent = ActiveMutableLiveData<RowRefresh>()
    val rowFailedToLoadEvent = ActiveMutableLiveData<RowFailedToLoad>()

    val updateRowEvent: ActiveMutableLiveData<RowRefresh>
        get() = rowRefreshEvent

    /**
     * Holds one RowData per row. Every lookup takes the first entry with a matching rowID.
     */
    private var rows = arrayListOf<RowData>()

    /**
     * Will reset the row data and re-use the previous filter before loading from page 1.
     *
     * Row data is only reloaded in the holder when the viewModel sets the new
     * RowRefresh value.
     *
     * @param[rowID]: The ID of the row
     */
    fun refreshBroadcastForRow(rowID: Long) {
        // The reset has to come first. It swaps in a RowData with fresh paging state, so the load
        // that follows starts again from the first page.
        resetRowData(rowID)
        loadMoreBroadcastsForRow(rowID)
    }

    /**
     * Performs a fetch request if there are more pages to paginate.
     *
     * In the case that the fetch request fails, a RowFailedToLoad value is set on
     * the rowFailedToLoadEvent LiveData.
     *
     * @param[rowID]: The ID of the row
     */
    fun loadMoreBroadcastsForRow(rowID: Long) {
        // The returned Deferred is discarded. Failures are handled by runCatching below, not by
        // awaiting.
        viewModelScope.async {

            val rowData = rows.firstOrNull { row -> row.rowID == rowID }

            if (rowData == null) {
                Log.d("DEV", "Row ID not found")
                return@async
            }

            // Currently busy, can't fetch at this time
            if (rowData.isBusy) return@async

            // Can't fetch more than is available
            if (rowData.isEndOfBroadcastPage) return@async

            // Flag this row as busy to prevent multiple queries
            rowData.isBusy = true

            // Each filter field only overrides the search params when it is non-null. A section ID
            // only applies when it is positive, and it is sent as a one-element list.
            val broadcastRequest = BroadcastRequest(rowData.broadcastSearchParams).apply {
                rowData.filter?.filteredTitle?.let { title = it }
                rowData.filter?.filteredAfterDate?.let { after = it }
                rowData.filter?.filteredBeforeDate?.let { before = it }
                rowData.filter?.filteredSectionId?.let { if (it > 0) sectionIds = arrayListOf(it) }
                perPage = BroadcastsPerPage
                // This requests the page after the last one received. A new or reset row asks for
                // currentPage + 1.
                page = rowData.currentPage + 1
            }

            // Safely capture provider result
            runCatching { getBroadcastsAsync(broadcastRequest) }
                .onSuccess { broadcastResponse ->
                    // A refresh replaced this row's data while the page loaded; its result is stale.
                    if (rowData !in rows) return@onSuccess
                    // Get a wrapped list of immutable broadcasts if not null
                    broadcastResponse.broadcasts?.apply {
                        rowData.apply {
                            // Paging follows the page and count that the response reports, not the
                            // values that were requested.
                            currentPage = broadcastResponse.page
                            totalPages = broadcastResponse.numPages
                            isBusy = false
                        }

                        // Indexes continue across pages. After two pages of 25, startIndex is 50,
                        // this page's items get 50..74, and latestIndex becomes 75.
                        val startIndex = rowData.latestIndex

                        // Map to list holder, offsetting each index by the row's latest index
                        val mappedBroadcasts = ArrayList(this.mapIndexed { index, broadcast ->
                            BroadcastIndexHolder(index + startIndex, rowID, broadcast)
                        })

                        // Update the scoped row data
                        rowData.latestIndex = mappedBroadcasts.count() + startIndex

                        rowRefreshEvent.value = RowRefresh(rowID, mappedBroadcasts, startIndex)
                    }
                    ?: run {
                        // No broadcasts returned; refresh the row with an empty page
                        rowData.isBusy = false
                        // Page counters and latestIndex are left as they were, so the next call
                        // asks for the same page again.
                        rowRefreshEvent.value = RowRefresh(rowID, ArrayList(), rowData.latestIndex)
                    }
                }
                .onFailure {
                    if (rowData !in rows) return@onFailure
                    // Clearing isBusy lets a later call retry. currentPage is unchanged, so the
                    // retry requests the same page.
                    rowData.isBusy = false
                    rowFailedToLoadEvent.value = RowFailedToLoad(rowID)
                }
        }
    }

    /**
     * Adds a row with the associated filter and search parameters for downloading the first page of
     * broadcasts.
     *
     * @param[id]: The id of the row - forms a relationship between ViewModel and ViewHolder
     * @param[filter]: The associated filter at time of creation for the row
     * @param[broadcastSearchParams]: The search parameters used to search the content management system
     */
    fun addRow(id: Long, filter: BroadcastFilterModel?, broadcastSearchParams: BFBroadcastSearch) {
        // Uses the same initial paging values as resetRowData. No duplicate check is made, and a
        // repeated ID is shadowed by the earlier entry.
        val newRowIndexData = RowData(id, filter, broadcastSearchParams, 0, Int.MAX_VALUE, ArrayList<BroadcastIndexHolder>(), false, 0)
        rows.add(newRowIndexData)
    }

    /**
     * Updates the existing filter of an indexed row with a new object if the row exists
     *
     * @param[rowID]: The id of the row
     * @param[filter]: The new filter to be applied
     */
    fun updateRowFilter(rowID: Long, filter: BroadcastFilterModel) {
        val rowData: RowData? = rows.firstOrNull { row -> row.rowID == rowID }
        // Does nothing for an unknown row. The new filter is only used on the next load and does
        // not trigger one.
        rowData?.filter = filter
    }

    /**
     * RowHolder may perform quick index look up of the broadcast for favorites.
     *
     * @param[rowID]: The id of the row
     * @return The row data for the row with the accessed ID, or null if there is none
     */
    fun getRowData(rowID: Long): RowData?
    {
        return rows.firstOrNull { row -> row.rowID == rowID }
    }

    /**
     * Will reset the row data and re-use the previous filter before loading from page 1.
     *
     * @param[rowID]: The row id matching the row to reset info for.
     */
    private fun resetRowData(rowID: Long) {
        val rowData: RowData? = rows.firstOrNull { row -> row.rowID == rowID }
        rowData?.let {
            // Reset all presently loaded items.
            rows.remove(it)
            // Keeps the filter and search params but starts paging over. The entry moves to the
            // end of the list, which is fine because lookups go by rowID.
            val newRowIndexData = RowData(it.rowID, it.filter, it.broadcastSearchParams, 0, Int.MAX_VALUE, ArrayList<BroadcastIndexHolder>(), false, 0)
            rows.add(newRowIndexData)
        }
    }

    companion object {
        const val BroadcastsPerPage = 25
    }

    /**
     * Adapts the callback API to a suspend call. The callback must fire exactly once, because
     * resuming twice throws IllegalStateException. An onFailure throwable is rethrown here and
     * caught by runCatching.
     */
    private suspend fun getBroadcastsAsync(broadcastRequest: BroadcastRequest): BroadcastResponse =
        suspendCoroutine { cont ->
            clientAPI.getBroadcasts(broadcastRequest, object : Callback<BroadcastResponse> {
                override fun onResponse(response: BroadcastResponse) {
                    cont.resume(response)
                }

                override fun onFailure(throwable: Throwable) {
                    cont.resumeWithException(throwable)
                }
            })
        }
}
