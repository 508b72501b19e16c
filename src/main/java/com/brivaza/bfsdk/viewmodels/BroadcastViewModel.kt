package com.brivaza.bfsdk.viewmodels

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.brivaza.bfsdk.clientapi.BFClientAPI
import com.brivaza.bfsdk.clientapi.Callback
import com.brivaza.bfsdk.clientapi.request.BroadcastRequest
import com.brivaza.bfsdk.clientapi.response.BroadcastResponse
import com.brivaza.bfsdk.models.api.BFBroadcast
import com.brivaza.bfsdk.models.appconfig.BFBroadcastSearch
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.launch

/**
 *  ViewModel BroadcastViewModel lifecycle:
 *      1. Clears the stored broadcasts when refreshed.
 *      2. Loads the first page of broadcasts.
 *      3. Loads the subsequent pages of broadcasts from the backend service.
 *      4. Notifies the observer that a new page has been fetched & paginated.
 */
class BroadcastViewModel(private val clientAPI: BFClientAPI) : ViewModel() {

    /**
     *  Status LiveData
     */
    private val _status = MutableLiveData<BroadcastViewModelStatus>()
    /**
     * Every fetched page is appended in order, so list positions match the indexes used by
     * getBroadcastAt.
     */
    private val storedBroadcasts: ArrayList<BFBroadcast> = ArrayList()

    /*  VM status events exposed */
    val status: LiveData<BroadcastViewModelStatus> get() = _status
    val broadcastCount get() = storedBroadcasts.size

    private var lastFetchedPage = 0
    private var finishedPagination = false

    /**
     *  Refreshes the broadcasts and reloads the first page of broadcast metadata.
     *  Sets refresh:  BroadcastViewModelStatus.Refreshing
     *  During Request: BroadcastViewModelStatus.FetchingBroadcasts
     */
    fun refreshBroadcasts(filter: BroadcastFilterModel, broadcastSearchParams: BFBroadcastSearch) {
        // A refresh is dropped while a fetch or refresh is running. It is still allowed after
        // FinishedPagination, which is how pagination restarts.
        if (_status.value is BroadcastViewModelStatus.FetchingBroadcasts ||
            _status.value is BroadcastViewModelStatus.Refreshing
        ) return
        storedBroadcasts.clear()
        // Resetting to 0 makes the next request ask for page 1.
        lastFetchedPage = 0
        finishedPagination = false
        // Must be set before loadMoreBroadcasts. That call leaves Refreshing in place instead of
        // overwriting it with FetchingBroadcasts, and its guard does not block Refreshing.
        _status.value = BroadcastViewModelStatus.Refreshing()
        loadMoreBroadcasts(filter, broadcastSearchParams)
    }

    /**
     * Loads the subsequent page of broadcast metadata.
     * Sets refresh: BroadcastViewModelStatus.FetchedBroadcasts
     * During Request: BroadcastViewModelStatus.FetchingBroadcasts
     */
    fun loadMoreBroadcasts(
            filter: BroadcastFilterModel,
            broadcastSearchParams: BFBroadcastSearch
    ) {
        if (_status.value is BroadcastViewModelStatus.FetchingBroadcasts ||
            _status.value is BroadcastViewModelStatus.FinishedPagination
        ) return

        // Set fetching status as long as we're not setting it already from a refresh.
        if (_status.value !is BroadcastViewModelStatus.Refreshing)
            _status.value = BroadcastViewModelStatus.FetchingBroadcasts()

        val broadcastRequest = BroadcastRequest(broadcastSearchParams).apply {
            perPage = BroadcastsPerPage
            page = lastFetchedPage + 1
            // An empty title or a non-positive section ID means no filter. The dates are always
            // passed through.
            if (filter.filteredTitle.isNotEmpty()) {
                title = filter.filteredTitle
            }
            if (filter.filteredSectionId > 0) {
                sectionIds = arrayListOf(filter.filteredSectionId)
            }
            after = filter.filteredAfterDate
            before = filter.filteredBeforeDate
        }

        viewModelScope.launch {
            // Get loaded broadcasts
            runCatching { getBroadcastsAsync(broadcastRequest) }
                .onSuccess { resp ->
                    resp.broadcasts ?: run {
                        // A null broadcast list counts as an error. Paging state is not advanced.
                        _status.value = BroadcastViewModelStatus.Error()
                        return@launch
                    }
                    lastFetchedPage = resp.page
                    // Pagination only ends when the returned page equals numPages exactly, for
                    // example page 3 of 3.
                    finishedPagination = (resp.page == resp.numPages)
                    val broadcastsToDisplay : List<BFBroadcast> = resp.broadcasts
                    if(broadcastsToDisplay.count() > 0)
                    {
                        storedBroadcasts.addAll(
                            broadcastsToDisplay
                        )
                    }
                    // This passes the shared storedBroadcasts list itself. It is then followed at
                    // once by a terminal status, which ends the FetchedBroadcasts state that
                    // isBusy reports.
                    _status.value = BroadcastViewModelStatus.FetchedBroadcasts(storedBroadcasts)
                    if (finishedPagination) {
                        _status.value = BroadcastViewModelStatus.FinishedPagination()
                    } else {
                        _status.value = BroadcastViewModelStatus.FinishedLastLoad()
                    }
                }
                .onFailure {
                    _status.value = BroadcastViewModelStatus.Error()
                }
        }
    }

    /**
     * Returns the broadcast at the selected index
     */
    fun getBroadcastAt(index: Int) : BFBroadcast? {
        // An out-of-range index returns null instead of throwing.
        if(index < 0 || index >= storedBroadcasts.size)
           return null
        return storedBroadcasts[index]
    }

    /**
     * True if there are broadcasts to show.
     */
    fun hasBroadcastsToPresent():Boolean
    {
        return broadcastCount > 0
    }

    /**
     * True if the VM is refreshing, or has just fetched broadcasts
     */
    fun isBusy(): Boolean {
        // FetchingBroadcasts is not counted here.
        return _status.value is BroadcastViewModelStatus.Refreshing ||
                _status.value is BroadcastViewModelStatus.FetchedBroadcasts
    }

    /**
     * True if the last page of content has been fetched
     */
    fun endOfContent(): Boolean {
        return finishedPagination
    }

    companion object {
        const val BroadcastsPerPage = 25
    }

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
