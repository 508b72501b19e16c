/*
 * Builds one content screen from a view model stored in BFApplication. The screen has a themed
 * status strip and a header with menu, back and search buttons. Below that sit a live player and
 * one child cell-container fragment per supported row, with a footer of radio buttons choosing
 * which container is in front. onCreateView creates the search view model, starts the proxy
 * broadcast lookup for live-linear layouts, binds the player and adds the child fragments;
 * onResume reapplies the domain and the portrait or landscape layout, plays the stream and
 * restores the selected tab. The player is paused in onPause, in onStop and by the search button,
 * and released in onDestroy; a companion hook shared by all instances lets outside code pause the
 * last started container's player.
 */
package com.brivaza.bfandroid.ui.fragment

import android.Manifest
import android.content.Context
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.Point
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.Gravity
import android.view.LayoutInflater
import android.view.Surface
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView

import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope

import com.brivaza.bfandroid.R
import com.brivaza.bfandroid.utils.ConstructFragmentBundle
import com.brivaza.bfandroid.utils.parentActivity
import com.brivaza.bfcommon.BFAnalytics
import com.brivaza.bfcommon.BFAnalyticsEventManager
import com.brivaza.bfcommon.BFApplication
import com.brivaza.bfsdk.BFAlertCode
import com.brivaza.bfsdk.clientapi.Callback
import com.brivaza.bfsdk.clientapi.request.BroadcastRequest
import com.brivaza.bfsdk.clientapi.response.BroadcastResponse
import com.brivaza.bfsdk.models.appconfig.BFLayout
import com.brivaza.bfsdk.models.appconfig.BFLiveLinear
import com.brivaza.bfsdk.models.appconfig.BFRow
import com.brivaza.bfsdk.models.appconfig.BFSearch
import com.brivaza.bfsdk.models.appconfig.BFSimulatedLive
import com.brivaza.bfsdk.player.BFPlayer
import com.brivaza.bfsdk.player.FullscreenListener
import com.brivaza.bfsdk.viewmodels.ContentViewModel

import kotlinx.coroutines.isActive

/**
 * Needs a "ViewModelKey" string argument naming a view model already stored in BFApplication;
 * onCreateView and onResume throw without it. The optional "isBackButtonVisible" flag chooses
 * between the back button and the menu button.
 */
class ContentContainerFragment : Fragment() {

    //region static members

    companion object {

        /**
         * Target of the shared hook whenever no started container owns it; onDestroy points the
         * hook back here through a function reference.
         */
        private fun onExitContainerWithLiveLinearDefault() {
            // Nothing
        }

        /**
         * Shared by every instance of this class. Until some container reaches onStart it does
         * nothing; after that it pauses the live player of the container that started most
         * recently, until that container is destroyed.
         */
        var onExitContainerWithLiveLinear: () -> Unit = fun() {
            onExitContainerWithLiveLinearDefault()
        }

    }

    //endregion

    //region members

    private var isBackButtonVisible = false
    /**
     * Bound to the player view of the latest inflated layout; onStart, onResume, onPause, onStop
     * and onDestroy all use it without a check, so onCreateView must have set it first.
     */
    private lateinit var livePlayer: BFPlayer
    /**
     * Index of the highlighted footer button and also of the container in cellContainers that is
     * in front. It is not reset when the view is rebuilt, so onResume restores the same tab.
     */
    private var selectedTabIndex: Int = 0
    /**
     * One child fragment per supported row, in row order, so position i matches footer button i.
     */
    private val cellContainers = ArrayList<CellContainerFragment>()
    /**
     * Kept as one lambda object per instance so onDestroy can compare it by identity with the
     * shared hook and reset the hook only while this container still owns it.
     */
    private val exitWithLiveLinear = { stopLiveLinear() }

    //endregion

    //region overrides

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Read on every view creation; it decides which of the menu and back buttons stays and
        // whether left-drawer swipe is locked.
        isBackButtonVisible = requireArguments().getBoolean("isBackButtonVisible", false)

        // Inflate the layout for this fragment
        val view = inflater.inflate(R.layout.fragment_content_container, container, false)

        // Also the base of the search view model key, and passed unchanged to every cell container
        // so they all read the same stored view model.
        val viewModelKey = requireArguments().getString("ViewModelKey")!!

        // Grab existing view model
        val viewModel = BFApplication.getViewModelFromBundle(requireArguments())

        // Set domain
        BFApplication.setDomainFrom(viewModel)

        BFAnalyticsEventManager.sendEvent(BFAnalytics.Shown.ContentContainer)

        //region Status bar
        val statusBar = view.findViewById<View>(R.id.statusBar)
        statusBar.setBackgroundColor(viewModel.primaryThemeColor)
        val params = statusBar.layoutParams
        // Sets the height on the view's own layout params object, which the first layout pass then
        // uses.
        params.height = BFApplication.getStatusBarHeight(BFApplication.applicationContext().resources)
        //endregion

        //region Header
        val header = view.findViewById<LinearLayout>(R.id.header)
        header.setBackgroundColor(viewModel.primaryThemeColor)

        // Header title
        val headerTitle = view.findViewById<TextView>(R.id.headerTitle)
        headerTitle.text = viewModel.layout.mobileTitle

        // Menu button
        val menuButton = view.findViewById<ImageButton>(R.id.menuButton)
        // Taps do nothing while BFApplication.navigationLocked is set; the same guard opens the
        // back, search and footer handlers.
        menuButton.setOnClickListener {
            if (BFApplication.navigationLocked)
                return@setOnClickListener

            parentActivity.toggleLeftDrawer()
        }

        // Exactly one of the menu and back buttons stays visible; while the back button shows, the
        // left drawer can't be swiped open either.
        if (isBackButtonVisible) {
            menuButton.visibility = View.GONE
            parentActivity.lockLeftDrawerSwipe()
        }

        // Back button
        val backButton = view.findViewById<ImageButton>(R.id.backButton)
        backButton.setOnClickListener {
            if (BFApplication.navigationLocked)
                return@setOnClickListener

            BFAnalyticsEventManager.sendEvent(BFAnalytics.Tapped.Back)
            parentActivity.popContent()
        }

        if (!isBackButtonVisible) {
            backButton.visibility = View.GONE
            parentActivity.unlockLeftDrawerSwipe()
        }

        // Search button
        val searchViewModelKey = viewModelKey + "Search"
        // Default search settings, used when no row brings its own.
        var search = BFSearch()
        search.title = "Search"
        search.description = "Find your favorite broadcasts with search!"
        search.showSites = true

        // Each row whose settings params carry a search replaces the current choice, so the last
        // such row wins. Example: rows A (search X), B (none), C (search Y) give Y.
        viewModel.layout.rows?.forEach { row ->
            if (row != null && row.settingsParams != null && row.settingsParams.search != null) {
                search = row.settingsParams.search
            }
        }

        // A fresh search view model is built on each view creation and stored under the key plus
        // "Search", replacing any earlier one under that key; the search button passes only that
        // key on.
        val searchViewModel = ContentViewModel(
            BFApplication.getClientAPIInstance(requireContext()),
            requireContext(),
            viewModel.appConfig,
            searchViewModelKey
        )
        BFApplication.saveViewModel(searchViewModelKey, searchViewModel)
        searchViewModel.configure()

        // Configure live player
        if (viewModel.layout.type == BFLayout.Type.LiveLinear) {
            // The lookup starts here, before livePlayer is fetched below; the response touches the
            // player only once the fragment is resumed, when the player is set.
            configureLivePlayer(viewModel.layout.liveLinearParams)
        }

        // Configure live player
        if (viewModel.layout.type == BFLayout.Type.SimulatedLive) {
            configureLivePlayer(viewModel.layout.simulatedLiveParams)
        }

        // Stop the LiveLinear player when search is triggered
        val searchButton = view.findViewById<ImageButton>(R.id.searchButton)
        searchButton.setOnClickListener {
            if (BFApplication.navigationLocked)
                return@setOnClickListener

            // Pauses the live player before the search content is pushed.
            stopLiveLinear()

            BFAnalyticsEventManager.sendEvent(BFAnalytics.Tapped.Search)

            val searchArgs = ConstructFragmentBundle.forSearch(search, searchViewModelKey)
            val infoArgs = ConstructFragmentBundle.forInfo("Information", search.description)
            val clearArgs = ConstructFragmentBundle.forEmpty()

            // Pushes three bundles from ConstructFragmentBundle in one call: an empty one, the
            // search bundle carrying the search view model key, and an info bundle titled
            // "Information" with the search description.
            parentActivity.pushContent(clearArgs, searchArgs, infoArgs)
        }

        // Lock swipe out
        parentActivity.lockRightDrawerSwipe()

        // Region LiveLinear
        // A view recreated from the back stack brings a new player; the old view's one is released.
        if (::livePlayer.isInitialized) livePlayer.onDestroy()
        livePlayer = view.findViewById(R.id.livePlayer)
        livePlayer.addFullscreenListener(object : FullscreenListener {
            // Only sets the requested activity orientation; the views themselves are resized by
            // updateContentUI.
            override fun onFullscreen() {
                // Handle fullscreen change
                val isPortrait = activity?.windowManager?.defaultDisplay?.let { display ->
                    if (display.rotation == Surface.ROTATION_0) {
                        // Rotation 0 and 180 count as portrait, 90 and 270 as landscape; with no
                        // activity the result is false and the safe calls below do nothing.
                        // Example: at rotation 90 isPortrait is false, so portrait is requested.
                        true
                    } else {
                        display.rotation == Surface.ROTATION_180
                    }
                } ?: false

                // Toggle between landscape and portrait
                if (isPortrait) {
                    activity?.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                } else {
                    activity?.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                }
            }
        })

        // Region content container footer
        val rowContainer = view.findViewById<FrameLayout>(R.id.rowContainer)
        rowContainer.setBackgroundColor(viewModel.secondaryThemeColor)

        val footer = view.findViewById<RadioGroup>(R.id.footer)
        footer.setBackgroundColor(viewModel.primaryThemeColor)

        // Region cell containers
        val fragmentManager = childFragmentManager
        // One transaction collects all new cell containers so they are added to rowContainer
        // together.
        val fragmentTransaction = fragmentManager.beginTransaction()
        // A view recreated from the back stack keeps the cell containers that the child fragment
        // manager still holds; only the footer buttons are built again.
        val keptContainers = ArrayList(cellContainers)
        // The copy is taken before clearing so the loop can refill the list in row order and the
        // kept instances can be put back afterwards.
        cellContainers.clear()

        // For each supported row type the loop builds a child fragment with the view model key and
        // that row's params under a type-specific key, then adds it to the transaction and the
        // list and makes its footer button. Unsupported types leave before both steps, which keeps
        // button index and list index aligned.
        viewModel.layout.rows.forEach { row ->
            when (row.type) {
                BFRow.Type.Broadcast -> {
                    val bundle = Bundle()
                    bundle.putString("ViewModelKey", viewModelKey)
                    bundle.putParcelable("broadcastSearchParams", row.broadcastSearchParams)

                    val cellContainerFragment = BroadcastCellContainerFragment()
                    cellContainerFragment.arguments = bundle
                    cellContainers.add(cellContainerFragment)

                    fragmentTransaction.add(R.id.rowContainer, cellContainerFragment)
                }
                BFRow.Type.Site -> {
                    val bundle = Bundle()
                    bundle.putString("ViewModelKey", viewModelKey)
                    bundle.putParcelable("siteSearchParams", row.siteSearchParams)

                    val cellContainerFragment = SiteCellContainerFragment()
                    cellContainerFragment.arguments = bundle
                    cellContainers.add(cellContainerFragment)

                    fragmentTransaction.add(R.id.rowContainer, cellContainerFragment)
                }
                BFRow.Type.News -> {
                    val bundle = Bundle()
                    bundle.putString("ViewModelKey", viewModelKey)
                    bundle.putParcelable("newsParams", row.newsParams)

                    val cellContainerFragment = NewsCellContainerFragment()
                    cellContainerFragment.arguments = bundle
                    cellContainers.add(cellContainerFragment)

                    fragmentTransaction.add(R.id.rowContainer, cellContainerFragment)
                }
                BFRow.Type.EmbeddedApp -> {
                    val bundle = Bundle()
                    bundle.putString("ViewModelKey", viewModelKey)
                    bundle.putParcelable("embeddedAppParams", row.embeddedAppParams)

                    val cellContainerFragment = EmbeddedAppCellContainerFragment()
                    cellContainerFragment.arguments = bundle
                    cellContainers.add(cellContainerFragment)

                    fragmentTransaction.add(R.id.rowContainer, cellContainerFragment)
                }
                // Unsupported rows get no tab
                else -> return@forEach
            }

            // Region footer buttons
            val themedButton = RadioButton(activity as Context)
            // A row's mobile title is preferred; a null or empty one falls back to the general
            // title.
            if (!row.mobileTitle.isNullOrEmpty()) {
                themedButton.text = row.mobileTitle
            } else {
                themedButton.text = row.title
            }
            themedButton.gravity = Gravity.CENTER
            // With the radio circle removed, the button shows as a plain text tab.
            themedButton.buttonDrawable = null
            themedButton.setOnClickListener {
                if (BFApplication.navigationLocked)
                    return@setOnClickListener

                // Reset all other button
                for (i in 0 until footer.childCount) {
                    // Each child is cast to RadioButton; this class adds only RadioButtons to the
                    // footer.
                    val theButton = footer.getChildAt(i) as RadioButton
                    theButton.setTextColor(Color.WHITE)
                    theButton.setBackgroundColor(viewModel.primaryThemeColor)
                }

                // Color the selected button
                val selectedButton = (it as RadioButton)
                selectedButton.setTextColor(viewModel.primaryThemeColor)
                selectedButton.setBackgroundColor(Color.WHITE)

                // Select the proper content
                cellContainers.forEach { fragment ->
                    fragment.view?.let { view ->
                        view.elevation = 0F
                    }
                    // The container selected before this tap goes to the rear; the call sits
                    // inside the loop, so it runs once per container, each time on the same index.
                    cellContainers[selectedTabIndex].sendViewToRear()
                }

                // The tapped button's position becomes the new index, which matches its container.
                // Example: tapping the third button sets the index to 2 and brings
                // cellContainers[2] to the front.
                selectedTabIndex = footer.indexOfChild(selectedButton)
                cellContainers[selectedTabIndex].sendViewToFront()

            }
            footer.addView(themedButton)

        }

        // On first creation the transaction is committed synchronously, so the containers exist
        // before the view is returned.
        if (keptContainers.isEmpty()) {
            fragmentTransaction.commitNow()
        } else {
            // When earlier containers were kept, the transaction is never committed and the newly
            // built fragments are dropped; the new buttons' handlers read this same list and so
            // reach the kept instances.
            cellContainers.clear()
            cellContainers.addAll(keptContainers)
        }

        // Hide footer for single row
        if (footer.childCount <= 1) {
            // With zero or one supported row there is nothing to switch, so the footer is hidden.
            footer.visibility = View.GONE
        }

        return view
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        val currentOrientation = newConfig.orientation
        // Any orientation other than portrait, including undefined, is handled as landscape.
        if (currentOrientation == Configuration.ORIENTATION_PORTRAIT) {
            updateContentUI(true)
        } else {
            updateContentUI(false)
        }
    }

    override fun onStart() {
        // While the location permission is denied, it is requested again on every start with
        // request code 0.
        super.onStart()

        // Stop Live Linear
        onExitContainerWithLiveLinear = exitWithLiveLinear

        // LiveLinear
        livePlayer.onStart()

        // Get permissions
        checkPermission(Manifest.permission.ACCESS_FINE_LOCATION, 0)
    }

    override fun onResume() {
        super.onResume()

        // Grab existing view model
        val viewModelKey = requireArguments().getString("ViewModelKey")!!
        // Unlike onCreateView, this looks the view model up by key; a key that is no longer stored
        // throws here.
        val viewModel = BFApplication.getViewModelFromKey(viewModelKey)!!

        // Set domain
        BFApplication.setClientWithDomain(viewModel.getDomain())

        // Same rule as the fullscreen listener: 0 and 180 mean portrait, and no activity means
        // landscape.
        val isPortrait = activity?.windowManager?.defaultDisplay?.let { display ->
            when {
                display.rotation == Surface.ROTATION_0 -> true
                else -> display.rotation == Surface.ROTATION_180
            }
        } ?: false
        // Reapplies the layout on each resume, since the orientation may have changed while the
        // fragment was paused.
        updateContentUI(isPortrait)

        // LiveLinear
        livePlayer.enableBackgroundPlayback()
        // Background playback is enabled again here, undoing disableLiveLinearPlayer, before the
        // player resumes and plays.
        livePlayer.onResume()
        livePlayer.play()

        // Show the last selected button
        if (viewModel.layout.rows.size > 0) {
            (requireView().findViewById<RadioGroup>(R.id.footer).getChildAt(selectedTabIndex) as RadioButton?)?.let { themedButton ->
                themedButton.setTextColor(viewModel.primaryThemeColor)
                // Runs only when the footer has a button at selectedTabIndex; the nullable cast
                // turns a missing child into null. Instead of sendViewToFront, the chosen
                // container gets elevation 1000 and all others 0, so it draws above its siblings
                // in rowContainer.
                themedButton.setBackgroundColor(Color.WHITE)

                cellContainers.forEach { fragment ->
                    fragment.view?.let { view ->
                        view.elevation = 0F
                    }
                }

                // The index comes from the button's position in the footer, which equals
                // selectedTabIndex.
                cellContainers[
                        requireView().findViewById<RadioGroup>(R.id.footer).indexOfChild(themedButton)
                ].view?.let { view ->
                    view.elevation = 1000F
                }
            }
        }
    }

    /**
     * Pausing here and in onStop stops playback as soon as the fragment leaves the foreground;
     * onResume starts it again.
     */
    override fun onPause() {
        super.onPause()
        stopLiveLinear()
    }

    override fun onStop() {
        super.onStop()
        stopLiveLinear()
    }

    /**
     * The player is released in onDestroy, not when the view is destroyed. The shared exit hook
     * stops pointing at this container.
     */
    override fun onDestroy() {
        super.onDestroy()

        if (onExitContainerWithLiveLinear === exitWithLiveLinear) {
            onExitContainerWithLiveLinear = ::onExitContainerWithLiveLinearDefault
        }

        // LiveLinear
        livePlayer.onDestroy()
    }

    //endregion

    //region methods

    private fun stopLiveLinear() {
        livePlayer.pause()
    }

    /**
     * Counterpart to the enable call in onResume; the effect lasts only until the next onResume.
     */
    fun disableLiveLinearPlayer() {
        livePlayer.disableBackgroundPlayback()
    }

    /**
     * Looks up the proxy broadcast named by the live-linear params and, once the fragment is
     * resumed, hands the first match and the params' source URL to livePlayer. Null params skip
     * the lookup and leave the player idle.
     */
    private fun configureLivePlayer(liveLinearParams: BFLiveLinear?) {
        if (liveLinearParams == null) {
            return
        }

        // Request the proxy broadcast for the live stream
        val broadcastSearchParams = BroadcastRequest()
        broadcastSearchParams.siteIds = arrayListOf(liveLinearParams.proxyBroadcastSiteId)
        broadcastSearchParams.id = liveLinearParams.proxyBroadcastId
        // Unavailable broadcasts are included in the lookup too.
        broadcastSearchParams.includeUnavailable = true
        BFApplication.getBroadcasts(
            broadcastSearchParams, object : Callback<BroadcastResponse> {
                override fun onResponse(response: BroadcastResponse?) {
                    // A response arriving after the lifecycle scope is cancelled, which happens
                    // when the fragment is destroyed, is ignored.
                    if (lifecycleScope.isActive) {
                        // The work waits until the fragment is resumed, so livePlayer is assigned
                        // and a paused fragment does not start playback; the check below keeps
                        // showAlert away from a saved or destroyed manager.
                        lifecycleScope.launchWhenResumed {
                            if (parentFragmentManager.isStateSaved || parentFragmentManager.isDestroyed) {
                                return@launchWhenResumed
                            }

                            if (response != null) {
                                // An empty broadcast list neither plays nor alerts; only a null
                                // response shows an alert.
                                if (response.broadcasts.isNotEmpty()) {
                                    // Plays only the first returned broadcast, with the params'
                                    // source URL and true as the third argument.
                                    livePlayer.play(response.broadcasts[0], liveLinearParams.srcUrl, true)
                                }
                            } else {
                                BFApplication.showAlert(
                                    parentFragmentManager, BFAlertCode.failedToLoadLiveLinearFromResponse
                                )
                            }
                        }
                    }
                }

                // Unlike onResponse, this is not deferred to the resumed state; it is skipped only
                // when the fragment is detached or the manager has saved state or been destroyed.
                override fun onFailure(t: Throwable) {
                    if (!isAdded || parentFragmentManager.isStateSaved || parentFragmentManager.isDestroyed) {
                        return
                    }

                    BFApplication.showAlert(parentFragmentManager, BFAlertCode.failedToLoadLiveLinear)
                }
            }
        )
    }

    private fun configureLivePlayer(simulatedLiveParams: BFSimulatedLive?) {
        TODO()
    }

    /**
     * For live-linear and simulated-live layouts it switches between a portrait layout with header
     * and rows and a player-only landscape layout; footer buttons are resized for every layout
     * type.
     */
    private fun updateContentUI(isPortrait: Boolean) {
        // Looked up through the arguments bundle, as in onCreateView.
        val viewModel = BFApplication.getViewModelFromBundle(requireArguments())

        // LiveLinear stretch
        if (viewModel.layout.type == BFLayout.Type.LiveLinear || viewModel.layout.type == BFLayout.Type.SimulatedLive) {
            if (isPortrait) {
                requireView().findViewById<View>(R.id.statusBar).visibility = View.VISIBLE
                requireView().findViewById<LinearLayout>(R.id.header).visibility = View.VISIBLE
                requireView().findViewById<FrameLayout>(R.id.rowContainer).visibility = View.VISIBLE

                val displayMetrics = DisplayMetrics()
                activity?.windowManager?.defaultDisplay?.getRealMetrics(displayMetrics)
                // Keeps the player at 16:9 across the full physical width: 1080 px wide gives 1080
                // * 9 / 16 = 607 px after integer division.
                livePlayer.layoutParams.height = displayMetrics.widthPixels * 9 / 16

                updateSystemUI(false)

                if (!isBackButtonVisible) {
                    parentActivity.unlockLeftDrawerSwipe()
                }

                // Portrait lets the right drawer be swiped again although onCreateView locked it;
                // the left drawer stays locked while the back button shows.
                parentActivity.unlockRightDrawerSwipe()
            } else {
                requireView().findViewById<View>(R.id.statusBar).visibility = View.GONE
                requireView().findViewById<LinearLayout>(R.id.header).visibility = View.GONE
                requireView().findViewById<FrameLayout>(R.id.rowContainer).visibility = View.GONE

                // New params fill the parent; a later portrait pass changes only their height, so
                // the width stays MATCH_PARENT.
                livePlayer.layoutParams = LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT
                )
                updateSystemUI(true)

                // Open drawers are closed so only the full-screen player stays visible, and
                // swiping them open is locked below.
                parentActivity.apply {
                    if (isLeftDrawerOpen) toggleLeftDrawer()
                    if (isRightDrawerOpen) toggleRightDrawer()
                }

                if (!isBackButtonVisible) {
                    parentActivity.lockLeftDrawerSwipe()
                }

                parentActivity.lockRightDrawerSwipe()
            }
        }

        // For footers
        val deviceWidth = Point().also {
            // The Point starts at 0, 0, so without an activity the width is 0 and every button
            // gets width 0.
            activity?.windowManager?.defaultDisplay?.getSize(it)
        }.x
        // Splits the display width evenly between the buttons, for example 1080 / 3 = 360 px each.
        // Any remainder pixels are dropped. A footer without buttons divides by 1.
        val footerItemWidth = deviceWidth / maxOf(1, requireView().findViewById<RadioGroup>(R.id.footer).childCount)
        for (i in 0 until requireView().findViewById<RadioGroup>(R.id.footer).childCount) {
            // Each button gets a fixed width and the footer's full height; the new params replace
            // whatever the button had.
            requireView().findViewById<RadioGroup>(R.id.footer).getChildAt(i).layoutParams = LinearLayout.LayoutParams(
                footerItemWidth,
                LinearLayout.LayoutParams.MATCH_PARENT
            )
        }
    }

    /**
     * Hiding sets sticky immersive mode and lays content out behind the status and navigation
     * bars; showing keeps only LAYOUT_STABLE, which clears the other flags and brings the bars
     * back.
     */
    private fun updateSystemUI(shouldHide: Boolean) {
        if (shouldHide) {
            getActivity()?.window?.decorView?.let {
                it.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                        View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
                        View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
                        View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or
                        View.SYSTEM_UI_FLAG_FULLSCREEN or
                        View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
            }
        } else {
            getActivity()?.window?.decorView?.let {
                it.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            }
        }
    }

    //endregion

    //region helpers

    private fun checkPermission(permission: String, requestCode: Int) {
        // Requests the permission only while it is denied and does nothing once granted; the
        // answer goes to the activity with the given request code.
        if (ContextCompat.checkSelfPermission(
                requireContext(),
                permission
            ) == PackageManager.PERMISSION_DENIED
        ) {
            ActivityCompat.requestPermissions(requireActivity(), arrayOf(permission), requestCode)
        }
    }

	//endregion
}
