/*
 * Drives BroadcastViewModel and BroadcastRowViewModel through the stub's paged broadcast list for
 * sites and sections 1 to 3. The list view model reports each load through status. The row view
 * model reports through updateRowEvent and rowFailedToLoadEvent, and the tests wait on these with
 * idleUntil. The tests cover stopping after the last page, a refresh starting again at page one, a
 * refresh overtaking a page that is still loading, and a failed load being retried for the same
 * page.
 */
package com.brivaza.bfsdk.viewmodels

import android.os.Looper
import com.brivaza.bfsdk.clientapi.BFClientAPI
import com.brivaza.bfsdk.models.appconfig.BFBroadcastSearch
import com.brivaza.idleUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * The broadcast row's paging rules in BroadcastViewModel and BroadcastRowViewModel, against the stub's 34
 * broadcasts of sites 1-3 (page 1 holds 25, page 2 the other 9).
 */
@RunWith(RobolectricTestRunner::class)
class BroadcastPagingTest {
    private val app = RuntimeEnvironment.getApplication()
    private val client = BFClientAPI(app, "localhost")
    private val games = BFBroadcastSearch().apply {
        siteIds = arrayListOf(1L, 2L, 3L)
        sectionIds = arrayListOf(1L, 2L, 3L)
    }
    /**
     * An empty text, 0 and no dates, so the filter narrows nothing.
     */
    private val noFilter = BroadcastFilterModel("", 0, null, null)

    @Test
    fun broadcastViewModelStopsAtTheLastPageAndARefreshStartsOver() {
        val vm = BroadcastViewModelFactory(client).create(BroadcastViewModel::class.java)
        vm.refreshBroadcasts(noFilter, games)
        idleUntil { vm.status.value is BroadcastViewModelStatus.FinishedLastLoad }
        assertEquals(25, vm.broadcastCount)
        // The first page came back full at 25, so more pages may still follow.
        assertFalse(vm.endOfContent())

        vm.loadMoreBroadcasts(noFilter, games)
        idleUntil { vm.status.value is BroadcastViewModelStatus.FinishedPagination }
        assertEquals(34, vm.broadcastCount)
        assertTrue(vm.endOfContent())
        // Past the last page the call changes nothing that can be seen: status stays
        // FinishedPagination with no wait needed.
        vm.loadMoreBroadcasts(noFilter, games)
        assertTrue(vm.status.value is BroadcastViewModelStatus.FinishedPagination)

        vm.refreshBroadcasts(noFilter, games)
        // The refresh clears the list at once, before the new first page arrives.
        assertEquals(0, vm.broadcastCount)
        idleUntil { vm.status.value is BroadcastViewModelStatus.FinishedLastLoad }
        assertEquals(25, vm.broadcastCount)
    }

    @Test
    fun rowIndexesContinueAcrossPagesUntilTheLastPageAndARefreshStartsOver() {
        val vm = BroadcastRowViewModel(client)
        val pages = ArrayList<RowRefresh>()
        // observeForever records every emission, not just the latest one, so the number of pages
        // can be counted.
        vm.updateRowEvent.observeForever { pages.add(it) }
        vm.addRow(7, null, games)

        vm.loadMoreBroadcastsForRow(7)
        idleUntil { pages.size == 1 }
        vm.loadMoreBroadcastsForRow(7)
        idleUntil { pages.size == 2 }
        assertEquals(listOf(0, 25), pages.map { it.startIndex })
        // The indexes run 0 to 33 without gaps, and there are 34 distinct ids, so the two pages
        // neither overlap nor skip any broadcast.
        assertEquals((0..33).toList(), pages.flatMap { page -> page.broadcasts.map { it.index } })
        assertEquals(34, pages.flatMap { page -> page.broadcasts.map { it.broadcast.id } }.toSet().size)

        vm.loadMoreBroadcastsForRow(7)
        // After the last page a further load sends nothing, so draining the main looper produces
        // no third page.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(2, pages.size)

        vm.refreshBroadcastForRow(7)
        idleUntil { pages.size == 3 }
        assertEquals(0, pages[2].startIndex)
        assertEquals(25, pages[2].broadcasts.size)

        // A refresh while page 2 loads: only the refreshed first page reaches the row.
        vm.loadMoreBroadcastsForRow(7)
        vm.refreshBroadcastForRow(7)
        // No event marks an answer that never comes, so the test waits a fixed three seconds of
        // wall time.
        val settled = System.currentTimeMillis() + 3_000
        idleUntil { System.currentTimeMillis() > settled }
        // Only one more page arrives, and it starts at 0, so the page-2 answer that was still
        // loading was dropped.
        assertEquals(listOf(0), pages.drop(3).map { it.startIndex })
    }

    @Test
    fun failedLoadsReportTheirErrorAndARetryAsksForTheSamePage() {
        // With no listener on port 1, both the list load and the row load fail.
        client.setDomain("localhost:1") // nothing listens there
        val list = BroadcastViewModelFactory(client).create(BroadcastViewModel::class.java)
        val row = BroadcastRowViewModel(client)
        val failed = ArrayList<RowFailedToLoad>()
        row.rowFailedToLoadEvent.observeForever { failed.add(it) }
        row.addRow(7, null, games)

        list.refreshBroadcasts(noFilter, games)
        row.loadMoreBroadcastsForRow(7)
        idleUntil { list.status.value is BroadcastViewModelStatus.Error && failed.size == 1 }
        assertEquals(RowFailedToLoad(7), failed[0])

        client.setDomain("localhost")
        // The failed refresh never moved the page forward, so loading more here fetches page one:
        // 25 broadcasts for the list and start index 0 for the row.
        list.loadMoreBroadcasts(noFilter, games)
        row.loadMoreBroadcastsForRow(7)
        idleUntil { list.status.value is BroadcastViewModelStatus.FinishedLastLoad && row.updateRowEvent.value != null }
        assertEquals(25, list.broadcastCount)
        assertEquals(0, row.updateRowEvent.value!!.startIndex)
        assertEquals(25, row.updateRowEvent.value!!.broadcasts.size)
    }
}
