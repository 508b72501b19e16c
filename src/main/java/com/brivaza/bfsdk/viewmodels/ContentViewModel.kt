/*
 * Loads and keeps the content for one app configuration. It fetches sites and sections from the
 * client API, merges local extensions into them, picks a layout of rows and reports the outcome
 * through a LiveData status. Each configure method calls reset() and then runs a coroutine in
 * viewModelScope. That coroutine pages through the lookups, builds or assigns a layout, and sets
 * status. When the coroutine completes, the instance is stored under its key in a process-wide map
 * and on disk through SettingsManager. The companion object finds instances by key, checking
 * memory first and then disk.
 */
package com.brivaza.bfsdk.viewmodels

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.util.Log
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.brivaza.bfsdk.BFAlertCode
import com.brivaza.bfsdk.SettingsManager
import com.brivaza.bfsdk.clientapi.BFClientAPI
import com.brivaza.bfsdk.clientapi.Callback
import com.brivaza.bfsdk.clientapi.request.PlaylistRequest
import com.brivaza.bfsdk.clientapi.request.SectionRequest
import com.brivaza.bfsdk.clientapi.request.SiteRequest
import com.brivaza.bfsdk.clientapi.response.PlaylistResponse
import com.brivaza.bfsdk.clientapi.response.SectionResponse
import com.brivaza.bfsdk.clientapi.response.SiteResponse
import com.brivaza.bfsdk.models.api.BFSection
import com.brivaza.bfsdk.models.api.BFSite
import com.brivaza.bfsdk.models.appconfig.BFAppConfig
import com.brivaza.bfsdk.models.appconfig.BFBroadcastSearch
import com.brivaza.bfsdk.models.appconfig.BFLabels
import com.brivaza.bfsdk.models.appconfig.BFLayout
import com.brivaza.bfsdk.models.appconfig.BFLink
import com.brivaza.bfsdk.models.appconfig.BFRow
import com.brivaza.bfsdk.models.appconfig.BFSearch
import com.brivaza.bfsdk.models.appconfig.BFSiteSearch
import com.brivaza.bfsdk.models.appconfig.BFVCloud
import com.brivaza.bfsdk.models.general.BFSortableEnums
import kotlinx.coroutines.async
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine

class ContentViewModel : ViewModel {

    private val clientAPI: BFClientAPI
    private val context: Context
    val appConfig: BFAppConfig
    val key: String
    /**
     * Has no value until a configure coroutine sets one. It is not part of saveData, so an
     * instance rebuilt from saved data starts with no status. It is set with setValue, which
     * LiveData permits only on the main thread, and viewModelScope runs its coroutines on the main
     * dispatcher.
     */
    var status: MutableLiveData<ContentViewModelStatus> = MutableLiveData()
        private set
    val vCloud: BFVCloud
    /**
     * sites and sections are filled by appending in resolveSites and resolveSections, so every
     * configure method swaps in fresh lists through reset() before loading.
     */
    var sites: ArrayList<BFSite> = ArrayList()
    var sections: ArrayList<BFSection> = ArrayList()
    /**
     * Replaced as a whole by every configure method, and configureLayout() may remove rows from
     * it.
     */
    var layout: BFLayout = BFLayout()
    val primaryThemeColor: Int
    val secondaryThemeColor: Int
    val whiteLabeled: Boolean
    val links: ArrayList<BFLink>
    val labels: BFLabels
    val authCodeUrl: Uri

    /**
     * Restores an instance from saved data. The delegated constructor derives the theme colors,
     * links, labels and vCloud from savedData.appConfig, and then this body replaces the empty
     * lists and default layout with the saved ones.
     */
    constructor(clientAPI: BFClientAPI, context: Context, savedData: ContentViewModelSavedData) : this(
        clientAPI, context, savedData.appConfig, savedData.key
    ) {
        this.layout = savedData.layout
        this.sites = savedData.sites
        this.sections = savedData.sections
    }

    constructor(clientAPI: BFClientAPI, context: Context, appConfig: BFAppConfig, key: String) : super() {
        this.appConfig = appConfig
        this.key = key
        this.context = context
        this.clientAPI = clientAPI
        this.vCloud = appConfig.vCloud
        // Color.parseColor throws IllegalArgumentException for a string it cannot parse, such as a
        // five-digit "#12345", so a bad theme color in appConfig makes construction fail.
        this.primaryThemeColor = Color.parseColor(appConfig.primaryThemeColor)
        this.secondaryThemeColor = Color.parseColor(appConfig.secondaryThemeColor)
        this.whiteLabeled = appConfig.isWhiteLabeled
        // A null links list in the config becomes an empty list, so links is never null.
        this.links = if (appConfig.links != null) appConfig.links else ArrayList<BFLink>()
        this.labels = appConfig.labels
        this.authCodeUrl = appConfig.authCodeUrl
    }

    fun getDomain(): String {
        return vCloud.domain
    }

    /**
     * Loads every configured site and section and then falls back to appConfig.layout. A null
     * vCloud.siteIds or sectionIds throws inside runCatching, so it ends as the matching failure
     * status rather than a crash.
     */
    fun configure() {
        reset()
        viewModelScope.async {
            // Both lookups run before either failure is reported
            val sitesResult = runCatching {
                this@ContentViewModel.resolveSites(vCloud.siteIds!!)
            }

            val sectionsResult = runCatching {
                this@ContentViewModel.resolveSections(vCloud.sectionIds!!)
            }

            // Sites are checked first, so when both lookups fail the status is FailedToGetSites.
            if (sitesResult.exceptionOrNull() != null) {
                status.value = ContentViewModelStatus.FailedToGetSites
                return@async
            }

            if (sectionsResult.exceptionOrNull() != null) {
                status.value = ContentViewModelStatus.FailedToGetSections
                return@async
            }

            setDefaultLayout()
            status.value = ContentViewModelStatus.Finished
        }.invokeOnCompletion {
            // Runs whether the coroutine finished, returned early with a failure status or was
            // cancelled. The stored copy therefore reflects the last attempt, including any
            // partial lists left by a failed page.
            saveViewModel(context, key, this)
        }
    }

    /**
     * Builds the screen for one site. sites becomes just that site, with no server lookup, and
     * sections are loaded in full. The layout comes from a copy of appConfig.siteLayout, or from
     * one row per playlist when the site uses playlist rows.
     */
    fun configureForSite(site: BFSite) {
        reset()
        viewModelScope.async {
            this@ContentViewModel.sites = arrayListOf(site)

            try {
                this@ContentViewModel.resolveSections(this@ContentViewModel.vCloud.sectionIds!!)
            } catch (error: Throwable) {
                this@ContentViewModel.status.value = ContentViewModelStatus.FailedToGetSections
                return@async
            }

            // The site's own backgroundUrl wins. For example, a site with a null backgroundUrl
            // gets appConfig.layout.backgroundUrl instead.
            var backgroundUrl = this@ContentViewModel.appConfig.layout!!.backgroundUrl
            if (site.backgroundUrl != null) {
                backgroundUrl = site.backgroundUrl
            }

            // This assigns a copy of appConfig.siteLayout, so the title, background and Broadcast
            // site ids below stay with this site's screen. Every Broadcast row is narrowed to this
            // one site's id.
            if (!site.isPlaylistRows()) {
                this@ContentViewModel.layout = SettingsManager.gson.let { it.fromJson(it.toJson(this@ContentViewModel.appConfig.siteLayout!!), BFLayout::class.java) }
                this@ContentViewModel.layout.setMobileTitle(site.title)
                this@ContentViewModel.layout.backgroundUrl = backgroundUrl
                for (row in this@ContentViewModel.layout.rows!!) {
                    if (row.type === BFRow.Type.Broadcast) {
                        row.broadcastSearchParams.siteIds = arrayListOf<Long?>(site.id)
                    }
                }

                this@ContentViewModel.configureLayout()
                this@ContentViewModel.status.setValue(ContentViewModelStatus.Finished)
                return@async
            }

            val playlistRows = ArrayList<BFRow?>()

            val playlistRequest = PlaylistRequest()
            // The request asks only for playlists tied to this one site id.
            playlistRequest.siteIds = arrayListOf<Long?>(site.id)

            val playlistResult = runCatching {
                this@ContentViewModel.getPlaylistsAsync(playlistRequest)
            }

            if (playlistResult.isSuccess) {
                val playlistResponse: PlaylistResponse? = playlistResult.getOrNull()

                // Rows follow the order in which the response lists the playlists. Each row keeps
                // all of vCloud's site and section ids, narrows results by playlistId and sorts
                // with SortBy.playlist.
                for (playlist in playlistResponse!!.playlists) {
                    val playlistRow = BFRow()
                    playlistRow.type = BFRow.Type.Broadcast
                    playlistRow.title = playlist.title

                    val searchParams = BFBroadcastSearch()
                    searchParams.siteIds = this@ContentViewModel.vCloud.siteIds
                    searchParams.sectionIds = this@ContentViewModel.vCloud.sectionIds
                    searchParams.playlistId = playlist.id
                    searchParams.sortBy = BFSortableEnums.SortBy.playlist

                    playlistRow.broadcastSearchParams = searchParams
                    playlistRows.add(playlistRow)
                }

                // The playlist layout is built from scratch as an Image layout, so no rows from
                // siteLayout carry over.
                val playlistLayout = BFLayout()
                playlistLayout.type = BFLayout.Type.Image
                playlistLayout.mobileTitle = site.title
                playlistLayout.backgroundUrl = backgroundUrl
                playlistLayout.rows = playlistRows

                this@ContentViewModel.layout = playlistLayout
            }

            // On a playlist failure, layout stays as the empty BFLayout from reset() and the
            // failure is the outcome.
            if (playlistResult.exceptionOrNull() != null) {
                this@ContentViewModel.status.setValue(ContentViewModelStatus.FailedToGetSites)
                return@async
            }

            // For playlist rows the id fill-in inside configureLayout changes nothing, because
            // their ids already come from vCloud. It is still needed for any other row types it
            // handles.
            this@ContentViewModel.configureLayout()
            this@ContentViewModel.status.setValue(ContentViewModelStatus.Finished)
        }.invokeOnCompletion {
            saveViewModel(context, key, this)
        }
    }

    /**
     * Builds a search screen with a single results row: a Site row when isSiteResults is true,
     * otherwise a Broadcast row. Sites and sections are still loaded first. Any failure returns
     * before the layout is built, which leaves the empty layout from reset().
     */
    fun configureForSearch(isSiteResults: Boolean) {
        reset()
        viewModelScope.async {
            val sitesResult = runCatching {
                this@ContentViewModel.resolveSites(this@ContentViewModel.vCloud.siteIds!!)
            }

            val sectionsResult = runCatching {
                this@ContentViewModel.resolveSections(this@ContentViewModel.vCloud.sectionIds!!)
            }

            if (sitesResult.exceptionOrNull() != null) {
                this@ContentViewModel.status.value = ContentViewModelStatus.FailedToGetSites
                return@async
            }

            if (sectionsResult.exceptionOrNull() != null) {
                this@ContentViewModel.status.value = ContentViewModelStatus.FailedToGetSections
                return@async
            }

            val searchRows = ArrayList<BFRow?>()

            if (isSiteResults) {
                val row = BFRow()
                row.type = BFRow.Type.Site
                // The title joins the configured label with " Results", so a siteLabel of
                // "Channel" gives "Channel Results".
                row.title = this@ContentViewModel.labels.siteLabel + " Results"

                val sitesParam = BFSiteSearch()
                sitesParam.defaultSiteIds = this@ContentViewModel.vCloud.siteIds
                // Only vCloud's site ids are searched, and favorite sites are not appended.
                sitesParam.appendFavoriteSites = false
                row.siteSearchParams = sitesParam

                searchRows.add(row)
            } else {
                val row = BFRow()
                row.type = BFRow.Type.Broadcast
                row.title = this@ContentViewModel.labels.broadcastLabel + " Results"

                val broadcastParams = BFBroadcastSearch()
                broadcastParams.siteIds = this@ContentViewModel.vCloud.siteIds
                broadcastParams.sectionIds = this@ContentViewModel.vCloud.sectionIds
                row.broadcastSearchParams = broadcastParams

                searchRows.add(row)
            }

            // configureLayout() is not called on this path. The rows built above already carry
            // vCloud's ids.
            this@ContentViewModel.layout = BFLayout()
            layout.type = BFLayout.Type.Search
            layout.backgroundUrl = this@ContentViewModel.appConfig.layout!!.backgroundUrl
            layout.rows = searchRows
            this@ContentViewModel.status.value = ContentViewModelStatus.Finished
        }.invokeOnCompletion {
            saveViewModel(context, key, this)
        }
    }

    /**
     * Uses the same loading and failure order as the Boolean overload, but the rows depend on
     * search. The Broadcast row is always added, and a Site row comes before it when isShowSites
     * is true, giving one or two rows.
     */
    fun configureForSearch(search: BFSearch) {
        reset()
        viewModelScope.async {
            val sitesResult = runCatching {
                this@ContentViewModel.resolveSites(this@ContentViewModel.vCloud.siteIds!!)
            }

            val sectionsResult = runCatching {
                this@ContentViewModel.resolveSections(this@ContentViewModel.vCloud.sectionIds!!)
            }

            if (sitesResult.exceptionOrNull() != null) {
                this@ContentViewModel.status.value = ContentViewModelStatus.FailedToGetSites
                return@async
            }

            if (sectionsResult.exceptionOrNull() != null) {
                this@ContentViewModel.status.value = ContentViewModelStatus.FailedToGetSections
                return@async
            }

            val searchRows = ArrayList<BFRow?>()

            if (search.isShowSites) {
                val row = BFRow()
                row.type = BFRow.Type.Site
                row.title = this@ContentViewModel.labels.siteLabel + " Results"

                val sitesParam = BFSiteSearch()
                sitesParam.defaultSiteIds = this@ContentViewModel.vCloud.siteIds
                sitesParam.appendFavoriteSites = false
                row.siteSearchParams = sitesParam

                searchRows.add(row)
            }

            val row = BFRow()
            row.type = BFRow.Type.Broadcast
            row.title = this@ContentViewModel.labels.broadcastLabel + " Results"

            val broadcastParams = BFBroadcastSearch()
            broadcastParams.siteIds = this@ContentViewModel.vCloud.siteIds
            broadcastParams.sectionIds = this@ContentViewModel.vCloud.sectionIds
            row.broadcastSearchParams = broadcastParams

            searchRows.add(row)
            this@ContentViewModel.layout = BFLayout()
            layout.type = BFLayout.Type.Search
            layout.backgroundUrl = this@ContentViewModel.appConfig.layout!!.backgroundUrl
            layout.rows = searchRows
            this@ContentViewModel.status.value = ContentViewModelStatus.Finished
        }.invokeOnCompletion {
            saveViewModel(context, key, this)
        }
    }

    /**
     * numPages starts at Int.MAX_VALUE so the first request always goes out; after that the
     * server's numPages bounds the loop. For example, numPages 3 fetches pages 1, 2 and 3, and
     * numPages 0 stops after page 1. A failed page throws to the caller, which reports the failure
     * status, keeping the pages already added and skipping the extensions. Results are appended
     * to sites, so reset() has to run first.
     */
    private suspend fun resolveSites(siteIds: ArrayList<Long>) {
        val siteRequest = SiteRequest()
        siteRequest.siteIds = siteIds
        siteRequest.page = 1

        var numPages = Int.MAX_VALUE
        while (siteRequest.page <= numPages) {
            val siteResponse = getSitesAsync(siteRequest)

            siteRequest.page = siteRequest.page + 1
            numPages = siteResponse.numPages
            sites.addAll(siteResponse.sites)
        }

        // Extensions are applied only after all pages are in, and each extension changes only the
        // first site with a matching id. Title and the three thumbnail URLs are replaced only when
        // the extension gives a value. Description, backgroundUrl, iconUrl and the playlist-rows
        // flag are always overwritten, so a null there clears the server's value.
        val siteExtensions = appConfig.siteExtensions
        if (siteExtensions != null) {
            for (siteExtension in siteExtensions) {
                // A null entry in siteExtensions throws here once sites is non-empty, and the
                // caller reports that as FailedToGetSites.
                val site = sites.firstOrNull { it.id == siteExtension!!.siteId }
                if (site != null) {
                    if (siteExtension!!.title != null) {
                        site.title = siteExtension.title
                    }
                    site.description = siteExtension.description
                    site.backgroundUrl = siteExtension.backgroundUrl
                    if(siteExtension.thumbnailLargeUrl != null) {
                        site.setLargeImage(siteExtension.thumbnailLargeUrl)
                    }
                    if (siteExtension.thumbnailMediumUrl != null) {
                        site.setMediumImage(siteExtension.thumbnailMediumUrl)
                    }
                    if (siteExtension.thumbnailSmallUrl != null) {
                        site.setSmallImage(siteExtension.thumbnailSmallUrl)
                    }
                    site.iconUrl = siteExtension.iconUrl
                    site.setPlaylistRows(siteExtension.isPlaylistRows)
                }
            }
        }
    }

    /**
     * Pages through sections the same way resolveSites pages through sites. numPages starts at
     * Int.MAX_VALUE, so page 1 is always requested, and after that the server's numPages bounds
     * the loop. A failed page throws to the caller after the earlier pages were appended.
     * Extensions only set iconUrl on the first section with a matching id, so a null iconUrl
     * clears the existing one.
     */
    private suspend fun resolveSections(sectionIds: ArrayList<Long>) {
            val sectionRequest = SectionRequest()
            sectionRequest.sectionIds = sectionIds
            sectionRequest.page = 1

            var numPages = Int.MAX_VALUE
            while (sectionRequest.page <= numPages) {
                val sectionResponse = getSectionsAsync(sectionRequest)

                sectionRequest.page = sectionRequest.page + 1
                numPages = sectionResponse.numPages
                sections.addAll(sectionResponse.sections)
            }

            val sectionExtensions = appConfig.sectionExtensions
            if (sectionExtensions != null) {
                for (sectionExtension in sectionExtensions) {
                    val section = sections.firstOrNull { it.id == sectionExtension!!.sectionId }
                    if (section != null) {
                        section.iconUrl = sectionExtension!!.iconUrl
                    }
                }
            }
        }

    /**
     * Tidies the rows of whatever layout currently holds, in place, so it must run after layout is
     * assigned. A null row throws on row!!, and a row whose type is null is left unchanged.
     */
    private fun configureLayout() {
        // The explicit iterator lets rowIterator.remove() drop a row during the walk without a
        // ConcurrentModificationException.
        val rowIterator = layout.rows.iterator()
        while (rowIterator.hasNext()) {
            val row = rowIterator.next()
            val type = row!!.type
            if (type != null) {
                when (type) {
                    BFRow.Type.Broadcast -> {
                        // A null or empty id list means the row has no filter of its own and takes
                        // vCloud's ids. Broadcast rows on a site screen already hold the site's
                        // id, so only their section ids may be filled.
                        if (row.broadcastSearchParams.siteIds == null || row.broadcastSearchParams.siteIds!!.isEmpty()) {
                            row.broadcastSearchParams.siteIds = vCloud.siteIds
                        }

                        if (row.broadcastSearchParams.sectionIds == null || row.broadcastSearchParams.sectionIds!!.isEmpty()) {
                            row.broadcastSearchParams.sectionIds = vCloud.sectionIds
                        }
                    }
                    BFRow.Type.EmbeddedApp -> {
                        val appIterator = row.embeddedAppParams.embeddedApps.iterator()
                        while (appIterator.hasNext()) {
                            val app = appIterator.next()
                            // For example, a row with three apps of which one is active keeps that
                            // one. With none active, the row itself is removed below.
                            if (!app.isActive) {
                                appIterator.remove()
                            }
                        }

                        // Drop rows left without any active app
                        if (row.embeddedAppParams.embeddedApps.isEmpty()) {
                            rowIterator.remove()
                        }
                    }
                    else -> {}
                }
            }
        }
    }

    /**
     * Assigns new lists and a new layout rather than clearing the old ones, so any object still
     * holding the previous lists keeps their contents.
     */
    private fun reset() {
        sites = ArrayList<BFSite>()
        sections = ArrayList<BFSection>()
        layout = BFLayout()
    }

    /**
     * Called by configure once both lookups succeed. It takes appConfig.layout as is instead of
     * building a layout, then runs configureLayout on it.
     */
    fun setDefaultLayout() {
        layout = appConfig.layout
        configureLayout()
    }

    /**
     * Maps the three named statuses to their alert codes. Any other status value becomes
     * viewModelFailedToLoadData.
     */
    fun getErrorCodeFromStatus(status: ContentViewModelStatus): BFAlertCode {
        return when (status) {
            ContentViewModelStatus.Finished ->
                BFAlertCode.viewModelFinished
            ContentViewModelStatus.FailedToGetSites ->
                BFAlertCode.viewModelFailedToLoadSites
            ContentViewModelStatus.FailedToGetSections ->
                BFAlertCode.viewModelFailedToLoadSections
            else ->
                BFAlertCode.viewModelFailedToLoadData
        }
    }

    /**
     * Built anew on each read from the current fields, and status is not included. The saved-data
     * constructor reads the same fields back.
     */
    val saveData: ContentViewModelSavedData
        get() = ContentViewModelSavedData(appConfig, sites, sections, layout, key)

    /**
     * Turns the callback API into a suspend call. onResponse resumes with the response, and
     * onFailure resumes with the error, which the caller's runCatching or try then catches. A
     * second resume throws IllegalStateException. suspendCoroutine is not cancellable, so the
     * coroutine waits for the callback even if viewModelScope is cancelled.
     */
    private suspend fun getSectionsAsync(sectionRequest: SectionRequest): SectionResponse {
        return suspendCoroutine { continuation ->
            clientAPI.getSections(sectionRequest, object : Callback<SectionResponse> {
                override fun onResponse(response: SectionResponse) {
                    continuation.resume(response)
                }

                override fun onFailure(error: Throwable) {
                    continuation.resumeWithException(error)
                }
            })
        }
    }

    /**
     * The same callback bridge for site pages, which resolveSites calls once per page, in order.
     */
    private suspend fun getSitesAsync(siteRequest: SiteRequest): SiteResponse {
        return suspendCoroutine { continuation ->
            clientAPI.getSites(siteRequest, object : Callback<SiteResponse> {
                override fun onResponse(response: SiteResponse) {
                    continuation.resume(response)
                }

                override fun onFailure(error: Throwable) {
                    continuation.resumeWithException(error)
                }
            })
        }
    }

    /**
     * The same bridge for playlists, used by configureForSite. A thrown error becomes a failed
     * playlistResult.
     */
    private suspend fun getPlaylistsAsync(playlistRequest: PlaylistRequest): PlaylistResponse {
        return suspendCoroutine { continuation ->
            clientAPI.getPlaylists(playlistRequest, object : Callback<PlaylistResponse> {
                override fun onResponse(response: PlaylistResponse) {
                    continuation.resume(response)
                }

                override fun onFailure(error: Throwable) {
                    continuation.resumeWithException(error)
                }
            })
        }
    }

    companion object {
        /**
         * Extra name under which a Bundle or Intent carries the key read by getViewModelFromBundle
         * and getViewModelFromIntent.
         */
        const val VIEWMODEL_KEY: String = "ViewModelKey"

        /**
         * Process-wide cache of instances by key. Saving under an existing key replaces the
         * previous instance.
         */
        private val viewModelsByKey: HashMap<String, ContentViewModel> = HashMap()

        /**
         * Builds a view model for appConfig and saves it under key at once, so a container pushed
         * before any configure call has finished can already look it up.
         */
        fun build(clientAPI: BFClientAPI, context: Context, appConfig: BFAppConfig, key: String): ContentViewModel {
            val contentViewModel = ContentViewModel(clientAPI, context, appConfig, key)
            saveViewModel(context, key, contentViewModel)
            return contentViewModel
        }

        /**
         * Checks the in-memory map only. A view model that is on disk but not yet loaded counts as
         * absent, and a null key gives false.
         */
        fun hasViewModel(key: String?): Boolean {
            return key != null && viewModelsByKey.containsKey(key)
        }

        /**
         * Writes memory first and then the disk copy from saveData, so both hold the key's latest
         * state after the call.
         */
        fun saveViewModel(context: Context, key: String, contentViewModel: ContentViewModel) {
            saveViewModelToMemory(key, contentViewModel)
            saveViewModelToDisk(context, key, contentViewModel)
        }


        /**
         * Returns a new instance rebuilt from the cached one's saveData and bound to the given
         * clientAPI and context. The new instance is not put in the map, and its status starts
         * empty. Returns null when the key is unknown or exists only on disk.
         */
        fun getViewModelCopyFromKey(
            clientAPI: BFClientAPI,
            context: Context,
            key: String
        ): ContentViewModel? {
            val contentViewModel = viewModelsByKey[key]
            if (contentViewModel != null) {
                return ContentViewModel(clientAPI, context, contentViewModel.saveData)
            }

            return null
        }

        /**
         * Looks in memory first and then asks SettingsManager for saved data. An instance rebuilt
         * from disk is cached, so later lookups return that same instance.
         */
        fun getViewModelFromKey(
            clientAPI: BFClientAPI,
            context: Context,
            key: String
        ): ContentViewModel? {
            var contentViewModel = viewModelsByKey[key]
            if (viewModelsByKey.containsKey(key) && contentViewModel == null) {
                viewModelsByKey.remove(key)
            }

            if (contentViewModel == null) {
                //  Get from disk
                val diskSavedData = SettingsManager.fetchViewModelData(context, key)
                if (diskSavedData != null) {
                    contentViewModel = ContentViewModel(clientAPI, context, diskSavedData)
                    viewModelsByKey[key] = contentViewModel
                } else {
                    TODO("No memory viewModel nor disk viewModel")
                }
            }

            return contentViewModel
        }

        fun getViewModelFromBundle(
            clientAPI: BFClientAPI,
            context: Context,
            bundle: Bundle
        ): ContentViewModel {
            // Both non-null assertions throw NullPointerException when the bundle has no
            // VIEWMODEL_KEY string.
            return getViewModelFromKey(clientAPI, context, bundle.getString(VIEWMODEL_KEY)!!)!!
        }

        fun getViewModelFromIntent(
            clientAPI: BFClientAPI,
            context: Context,
            intent: Intent
        ): ContentViewModel {
            // Same as getViewModelFromBundle, but reads the key from the intent's extras.
            return getViewModelFromKey(clientAPI, context, intent.getStringExtra(VIEWMODEL_KEY)!!)!!
        }

        private fun saveViewModelToMemory(key: String, contentViewModel: ContentViewModel) {
            Log.d("dev", "saveViewModelToMemory: $key")
            viewModelsByKey[key] = contentViewModel
        }

        private fun saveViewModelToDisk(
            context: Context,
            key: String,
            contentViewModel: ContentViewModel
        ) {
            Log.d("dev", "saveViewModelToDisk: $key")
            // Writes the saveData snapshot, so status, clientAPI and context are not kept on disk.
            SettingsManager.saveViewModelData(context, key, contentViewModel.saveData)
        }
    }
}
