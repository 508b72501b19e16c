/*
 * Parses stub answers into models and checks them. The app config, fetched through the shared
 * client, configures a ContentViewModel. A broadcast fetched by id is put into a player Intent and
 * read back through a Parcel. A VMAP document, fetched with HTTPClient, is parsed by XML and then
 * by VMAP. The await helper turns a one-shot callback into a return value and rethrows any
 * failure. app and client are getters, so every use asks RuntimeEnvironment and BFApplication
 * again.
 */
package com.brivaza.bfsdk.models

import android.content.Intent
import android.graphics.Color
import android.os.Parcel
import com.brivaza.bfandroid.utils.ConstructIntent
import com.brivaza.bfcommon.BFApplication
import com.brivaza.bfsdk.adapters.HTTPClient
import com.brivaza.bfsdk.adapters.XML
import com.brivaza.bfsdk.clientapi.Callback
import com.brivaza.bfsdk.clientapi.request.BroadcastRequest
import com.brivaza.bfsdk.clientapi.response.BroadcastResponse
import com.brivaza.bfsdk.models.api.BFBroadcast
import com.brivaza.bfsdk.models.appconfig.BFAppConfig
import com.brivaza.bfsdk.models.appconfig.BFRow
import com.brivaza.bfsdk.models.general.BFSortableEnums
import com.brivaza.bfsdk.models.vmap.VMAP
import com.brivaza.bfsdk.viewmodels.ContentViewModel
import com.brivaza.bfsdk.viewmodels.ContentViewModelStatus
import com.brivaza.idleUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * The models the stub's answers are parsed into: the app config that configures a
 * ContentViewModel, a broadcast carried through an Intent, and a VMAP.
 */
@RunWith(RobolectricTestRunner::class)
class ModelsTest {

    private val app get() = RuntimeEnvironment.getApplication()
    private val client get() = BFApplication.getClientAPIInstance(app)

    /**
     * Success is detected by a non-null result, so a callback that answers null never ends the
     * wait. A failure is thrown from inside the callback, wherever that callback happens to run.
     */
    private fun <T> await(call: (Callback<T>) -> Unit): T {
        var result: T? = null
        call(object : Callback<T> {
            override fun onResponse(response: T) { result = response }
            override fun onFailure(t: Throwable) = throw t
        })
        idleUntil { result != null }
        return result!!
    }

    @Test
    fun stubConfigConfiguresContentViewModelWithSitesSectionsAndLayout() {
        val key = "https://localhost/config/redirectapp.json"
        // The config's URL doubles as its key and is passed again to the ContentViewModel.
        val config = await<BFAppConfig> { client.getAppConfig(key, it) }
        val viewModel = ContentViewModel(client, app, config, key)
        BFApplication.setDomainFrom(viewModel)
        viewModel.configure()
        // status stays null until configure completes, so any value ends the wait, and Finished is
        // asserted next.
        idleUntil { viewModel.status.value != null }

        assertEquals(ContentViewModelStatus.Finished, viewModel.status.value)
        // Colors are compared as the packed int that Color.parseColor returns.
        assertEquals(Color.parseColor("#1B3A6B"), viewModel.primaryThemeColor)
        assertEquals(listOf("Tickets", "Team Store"), viewModel.links.map { it.label })
        assertEquals("Games", viewModel.labels.broadcastLabelPlural)
        // Site extensions: site 1 retitled, site 3 split into playlist rows; section 1 gets its icon.
        assertEquals(listOf("Eagles Football", "Eagles Basketball", "Fine Arts"), viewModel.sites.map { it.title })
        assertEquals(listOf(false, false, true), viewModel.sites.map { it.isPlaylistRows })
        assertEquals(listOf("Varsity", "Junior Varsity", "Performances"), viewModel.sections.map { it.title })
        assertEquals("https://localhost/images/section-1-icon.png", viewModel.sections[0].iconUrl.toString())

        val rows = viewModel.layout.rows
        // Row entries are nullable, which is why each one is unwrapped with !!. The expected list
        // also pins their order.
        assertEquals(listOf(BFRow.Type.Broadcast, BFRow.Type.Site, BFRow.Type.News, BFRow.Type.EmbeddedApp, BFRow.Type.Settings),
            rows.map { it!!.type })
        // An empty broadcast row takes the vCloud ids; inactive embedded apps are dropped.
        assertEquals(listOf(1L, 2L, 3L), rows[0]!!.broadcastSearchParams.siteIds)
        assertEquals(listOf(1L, 2L, 3L), rows[0]!!.broadcastSearchParams.sectionIds)
        assertEquals(BFSortableEnums.SortBy.title, rows[1]!!.siteSearchParams.sortBy)
        assertEquals(BFSortableEnums.SortDir.asc, rows[1]!!.siteSearchParams.sortDir)
        assertEquals("https://localhost/news/rss.xml", rows[2]!!.newsParams.networkRssUrl.toString())
        assertEquals(listOf("Riverside Hawks", "Lakeside Herons"), rows[3]!!.embeddedAppParams.embeddedApps.map { it.title })
        assertEquals(listOf("Search", "Edit Teams", "About"), rows[4]!!.settingsParams.items.map { it.title })
    }

    @Test
    fun broadcastSurvivesParcelRoundTripThroughIntent() {
        // The domain is set first so that getBroadcasts asks the stub server.
        client.setDomain("localhost")
        val request = BroadcastRequest().apply { id = 3L }
        val broadcast = await<BroadcastResponse> { BFApplication.getBroadcasts(request, it) }.broadcasts.single()
        val intent = ConstructIntent.toPlayerActivity(app, "key", broadcast, true, null, null)

        // Writing the whole Intent forces the broadcast extra through real Parcelable writing.
        val parcel = Parcel.obtain()
        intent.writeToParcel(parcel, 0)
        // Reading starts where writing began. Without this rewind, the read would start at the end
        // of the data.
        parcel.setDataPosition(0)
        val copy = Intent.CREATOR.createFromParcel(parcel).getParcelableExtra<BFBroadcast>("broadcast")!!
        // The parcel is recycled only after the copy has been taken out of it.
        parcel.recycle()

        val fields = { b: BFBroadcast ->
            listOf(b.id, b.siteId, b.sectionId, b.title, b.description, b.status, b.requireLogin, b.isRegionBlocking,
                b.date, b.vmapUrl, b.embedSrcUrl, b.largeImage, b.mediumImage, b.streamUrl, b.domain)
        }
        // If a field were null on both sides, equality would still pass, so the original must have
        // no nulls for the comparison to prove anything.
        assertFalse(fields(broadcast).contains(null))
        // A true value shows that the flag survives the round trip, which a default false would
        // not show.
        assertTrue(broadcast.isRegionBlocking)
        assertEquals(fields(broadcast), fields(copy))
    }

    @Test
    fun stubVmapGivesGeoSettingsAndAdBreaks() {
        // HTTPClient's callback is adapted to the clientapi Callback so that await can be reused.
        // An error becomes an IllegalStateException that await rethrows.
        val body = await<String> { callback ->
            HTTPClient(app).send(HTTPClient.Request("https://localhost/api/vmap/1"), object : HTTPClient.Callback() {
                override fun onSuccess(response: HTTPClient.Response) = callback.onResponse(response.body)
                override fun onError(error: HTTPClient.Error) = callback.onFailure(IllegalStateException(error.message))
            })
        }
        val vmap = VMAP(XML.parse(body))

        assertEquals("127.0.0.1", vmap.ipAddress)
        assertEquals("stub-key", vmap.googleMapsApiKey)
        assertTrue(vmap.usePaidGeoLocation() && vmap.usePaidGeoCoding() && vmap.allowUntrustedGeoLocation() && vmap.allowIpLookup())
        // Destructuring takes the first two breaks and throws if the list holds fewer than two.
        val (pre, mid) = vmap.adBreaks
        assertTrue(pre.isPreroll && mid.isMidroll)
        // Each list groups a break's time offset, its count and one spacing value: the interval
        // for the preroll, the content skip for the midroll.
        assertEquals(listOf(0L, 1L, 30_000L), listOf(pre.timeOffset, pre.count.toLong(), pre.interval))
        assertEquals(listOf(900_000L, 2L, 5_000L), listOf(mid.timeOffset, mid.count.toLong(), mid.contentSkip))
        assertEquals("https://localhost/ads/3.xml", mid.vast)

        // Absent IpAddress is null and absent flags are false.
        val bare = VMAP(XML.parse("""<vmap:VMAP xmlns:vmap="http://www.iab.net/videosuite/vmap" version="1.0"><vmap:Extensions>
            <vmap:Extension type="GeoLocation"><UsePaidGeoCoding>true</UsePaidGeoCoding></vmap:Extension></vmap:Extensions></vmap:VMAP>"""))
        assertNull(bare.ipAddress)
        assertTrue(bare.usePaidGeoCoding())
        assertFalse(bare.usePaidGeoLocation() || bare.allowUntrustedGeoLocation() || bare.allowIpLookup())
        assertTrue(bare.adBreaks.isEmpty())
    }
}
