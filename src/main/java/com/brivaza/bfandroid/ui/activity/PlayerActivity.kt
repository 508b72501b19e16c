/*
 * Shows one broadcast in a player with its title, poster, description and share action. It can be
 * opened normally, with the broadcast already in the intent, or from a notification that carries
 * only a site ID and a broadcast ID. The notification path makes sure the app config and its
 * content view model exist, fetches the broadcast, writes it into the activity's own intent and
 * then runs the normal setup, so both paths end in configureViews. Orientation drives the layout:
 * portrait shows the info panels under a 16:9 player, while landscape hides them and lets the
 * player fill the window in immersive mode. For archived broadcasts, the playback position is
 * saved on destroy and restored on the next open.
 */
package com.brivaza.bfandroid.ui.activity

import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.Surface
import android.view.View
import android.view.WindowManager
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LifecycleCoroutineScope
import androidx.lifecycle.lifecycleScope
import com.brivaza.bfandroid.BuildConfig
import com.brivaza.bfandroid.R
import com.brivaza.bfandroid.ui.fragment.ContentContainerFragment
import com.brivaza.bfandroid.utils.ConstructFragmentBundle
import com.brivaza.bfandroid.utils.ConstructIntent
import com.brivaza.bfcommon.BFAnalytics
import com.brivaza.bfcommon.BFAnalyticsEventManager
import com.brivaza.bfcommon.BFApplication
import com.brivaza.bfcommon.BootStrapConfig
import com.brivaza.bfcommon.ConfigType
import com.brivaza.bfcommon.getAppConfigOverride
import com.brivaza.bfcommon.meetsVersionOverride
import com.brivaza.bfsdk.BFAlertCode
import com.brivaza.bfsdk.SettingsManager
import com.brivaza.bfsdk.adapters.Location
import com.brivaza.bfsdk.adapters.PlayerInstance
import com.brivaza.bfsdk.clientapi.request.BroadcastRequest
import com.brivaza.bfsdk.models.api.AppAuthLimits
import com.brivaza.bfsdk.models.api.BFBroadcast
import com.brivaza.bfsdk.models.general.BFBroadcastEnums
import com.brivaza.bfsdk.player.BFPlayer
import com.brivaza.bfsdk.player.PlayStateChangeListener
import com.brivaza.bfsdk.player.StateChangeListener
import com.brivaza.bfsdk.viewmodels.ContentViewModel
import com.brivaza.bfsdk.viewmodels.ContentViewModelStatus
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.google.gson.FieldNamingPolicy
import com.google.gson.GsonBuilder
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlin.math.ceil
import kotlin.math.floor

class PlayerActivity : FragmentActivity() {
    /**
     * Set only on the normal path, once the intent holds a broadcast. onDestroy and finishPlaying
     * read it to key the saved seek position by broadcast id, and both skip saving while it is
     * still null.
     */
    private var broadcast: BFBroadcast? = null
    /**
     * Set by loadAppConfig when no view model existed for the config URL before the fetch.
     * onDestroy then opens the parent activity built from loadedWithNoViewModelURL instead of just
     * closing.
     */
    private var loadedWithNoViewModel = false
    private var loadedWithNoViewModelURL = ""
    /**
     * Set by finishPlaying so that onDestroy does not overwrite the position it has just reset to
     * 0.
     */
    private var wasFinished = false

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_player)

        // Only the normal path uses this value; the notification path fills this extra itself
        // further on.
        val viewModelKey = intent?.getStringExtra("ViewModelKey")

        // The intent action alone picks the path, and each path sends its own analytics event
        // before setup starts.
        if (intent.action == "PLAY_FROM_NOTIFICATION") {
            BFAnalyticsEventManager.sendEvent(BFAnalytics.Shown.PlayerActivityNotification)
            onCreateFromNotification()
        }
        else {
            BFAnalyticsEventManager.sendEvent(BFAnalytics.Shown.PlayerActivityNormal)
            onCreateForNormal(viewModelKey)
        }

        // The keep-screen-on flag is added here and cleared again in onDestroy.
        this.window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        ContentContainerFragment.onExitContainerWithLiveLinear.invoke()
    }

    private fun onCreateFromNotification() {
        // Both IDs arrive as strings. A missing or non-numeric value becomes null through
        // toLongOrNull, and then the activity closes right away.
        val siteID = intent.getStringExtra("site_id")?.toLongOrNull()
        val broadcastID = intent.getStringExtra("broadcast_id")?.toLongOrNull()

        if (siteID == null || broadcastID == null) {
            finish()
            return
        }

        val configType = BootStrapConfig.getConfigType()
        val appConfigURL = BootStrapConfig.getAppConfigURL(configType, applicationContext)

        // Writes the config URL into the same "ViewModelKey" extra that onCreate reads on the
        // normal path.
        intent.putExtra("ViewModelKey", appConfigURL)

        // If a view model is already registered for this URL, the broadcast can be fetched at
        // once. Otherwise the config is loaded first, and loadAppConfig then calls
        // loadPlayerFromNotification itself.
        if (BFApplication.hasViewModel(appConfigURL)) {
            loadPlayerFromNotification(appConfigURL, lifecycleScope, siteID, broadcastID)
        }
        else {
            lifecycleScope.launch {
                loadAppConfig(appConfigURL, this)
            }
        }
    }

    private fun onCreateForNormal(viewModelKey: String?) {
        // Needs both extras. If either one is missing, nothing is configured and the activity
        // stays open with its bare layout.
        if (intent.hasExtra("broadcast") && intent.hasExtra("audioOnly")) {
            val broadcast = intent.getParcelableExtra("broadcast") as BFBroadcast
            val audioOnly = intent.getBooleanExtra("audioOnly", false)
            this.broadcast = broadcast

            val broadcastLimit: AppAuthLimits? = if (intent.hasExtra("broadcast_limit")) {
                val limitsString = intent.getStringExtra("broadcast_limit")
                // With this naming policy a Kotlin field such as maxCount is read from the JSON
                // key "max_count". The location extra below is parsed the same way.
                val gson = GsonBuilder()
                    .setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
                    .create()
                gson.fromJson(limitsString, AppAuthLimits::class.java)
            } else {
                null
            }

            val location: Location.Info? = if (intent.hasExtra("location")) {
                val locationString = intent.getStringExtra("location")
                val gson = GsonBuilder()
                    .setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
                    .create()
                gson.fromJson(locationString, Location.Info::class.java)
            } else {
                null
            }

            // The view model may be null, in which case configureViews keeps the layout's default
            // colours.
            configureViews(broadcast, audioOnly, BFApplication.getViewModelFromIntent(this.intent), broadcastLimit, location)
        }
    }

    private fun configureViews(
        broadcast: BFBroadcast,
        audioOnly: Boolean,
        viewModel: ContentViewModel?,
        limits: AppAuthLimits?,
        location: Location.Info?,
    ) {
        // Runs in lifecycleScope, so this setup is cancelled if the activity is destroyed first.
        lifecycleScope.launch {
            if (viewModel != null) {
                findViewById<View>(R.id.statusBar).setBackgroundColor(viewModel.primaryThemeColor)
                findViewById<RelativeLayout>(R.id.infoContainer).setBackgroundColor(viewModel.primaryThemeColor)
                findViewById<LinearLayout>(R.id.header).setBackgroundColor(viewModel.primaryThemeColor)
                findViewById<LinearLayout>(R.id.actionContainer).setBackgroundColor(viewModel.secondaryThemeColor)
            }

            val statusHeight = BFApplication.getStatusBarHeight(BFApplication.applicationContext().resources)
            // Sizes the placeholder view to the system status bar height, so the themed header
            // starts below it.
            findViewById<View>(R.id.statusBar).layoutParams.height = statusHeight

            findViewById<ImageButton>(R.id.backButton).setOnClickListener(BackButtonListener(this@PlayerActivity))

            findViewById<BFPlayer>(R.id.livePlayer).addStateChangeListener(object : StateChangeListener() {
                override fun onStateChange(oldState: PlayerInstance.PlayerState, newState: PlayerInstance.PlayerState) {
                    // Only completion of Content media ends the activity. Completion of any other
                    // media type leaves the player open.
                    if (newState === PlayerInstance.PlayerState.Complete) {
                        val player = findViewById<BFPlayer>(R.id.livePlayer)
                        if (player.mediaType === BFPlayer.MediaType.Content) {
                            finishPlaying()
                        }
                    }
                }
            })

            findViewById<BFPlayer>(R.id.livePlayer).addPlayStateChangeListener(object : PlayStateChangeListener() {
                override fun onPlayStateChange(playing: Boolean) {
                    // While playing, the in-player back button is hidden. When paused, it is shown
                    // only in landscape, which matches what updateContentUI does on rotation.
                    if (playing) {
                        findViewById<BFPlayer>(R.id.livePlayer).findViewById<ImageButton>(R.id.playerBackButton).visibility = View.INVISIBLE
                    } else {
                        val manager = windowManager
                        val display = manager?.defaultDisplay
                        val isPortrait = (manager != null && display != null) && display.rotation == Surface.ROTATION_0 || manager?.getDefaultDisplay()?.rotation == Surface.ROTATION_180

                        if (!isPortrait) {
                            findViewById<BFPlayer>(R.id.livePlayer).findViewById<ImageButton>(R.id.playerBackButton).visibility = View.VISIBLE
                        }
                    }
                }
            })

            findViewById<BFPlayer>(R.id.livePlayer).findViewById<ImageButton>(R.id.playerBackButton).setOnClickListener(PlayerBackButtonListener(this@PlayerActivity))

            findViewById<BFPlayer>(R.id.livePlayer).addFullscreenListener(FullscreenChangeListener(this@PlayerActivity))
            findViewById<BFPlayer>(R.id.livePlayer).enableBackgroundPlayback()
            findViewById<BFPlayer>(R.id.livePlayer).setPurchaseDetails(limits)
            findViewById<BFPlayer>(R.id.livePlayer).setLocation(location)

            // Only archived broadcasts resume from the saved position. Other statuses start
            // wherever the player defaults.
            if (broadcast.status === BFBroadcastEnums.Status.Archived) {
                findViewById<BFPlayer>(R.id.livePlayer).setStartTimeMs(loadSavedSeekPosition(broadcast))
            }

            // audioOnly is passed negated as the third argument, so an audio-only launch passes
            // false.
            findViewById<BFPlayer>(R.id.livePlayer).play(broadcast, null, !audioOnly)

            // A missing or empty embed URL hides the share button. The click listener is still
            // attached to the hidden button.
            if (broadcast.embedSrcUrl == null || broadcast.embedSrcUrl!!.isEmpty()) {
                findViewById<ImageButton>(R.id.shareButton).visibility = View.GONE
            }

            findViewById<ImageButton>(R.id.shareButton).setOnClickListener {
                BFAnalyticsEventManager.sendEvent(BFAnalytics.Shown.Social)

                // The shared text is the title and the embed URL, each followed by the platform
                // line separator. For example, title "Finals" and URL "u" give "Finals\nu\n" on
                // Android.
                val shareString = StringBuilder()

                shareString.append(broadcast.title)
                shareString.append(System.getProperty("line.separator"))
                shareString.append(broadcast.embedSrcUrl)
                shareString.append(System.getProperty("line.separator"))

                val shareAction = Intent(Intent.ACTION_SEND)
                shareAction.type = "text/plain"
                shareAction.putExtra(Intent.EXTRA_TEXT, shareString.toString())
                shareAction.putExtra(Intent.EXTRA_SUBJECT, "Check out this broadcast")
                val shareIntent = Intent.createChooser(shareAction, null)
                // NEW_TASK and CLEAR_TOP are set on the chooser intent that is passed to
                // startActivity.
                shareIntent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK

                startActivity(shareIntent)
            }

            findViewById<TextView>(R.id.broadcastTitle).setText(broadcast.title)

            // The live label shows for Streaming and Stopped broadcasts and is removed from the
            // layout for every other status.
            when (broadcast.status) {
                BFBroadcastEnums.Status.Streaming -> {
                    findViewById<TextView>(R.id.liveLabel).setVisibility(View.VISIBLE)
                }

                BFBroadcastEnums.Status.Stopped -> {
                    findViewById<TextView>(R.id.liveLabel).setVisibility(View.VISIBLE)
                }

                else -> {
                    findViewById<TextView>(R.id.liveLabel).setVisibility(View.GONE)
                }
            }

            // The default background drawable appears until largeImage loads.
            val requestOptions = RequestOptions.placeholderOf(R.drawable.default_broadcast_background)
            Glide.with(this@PlayerActivity)
                .load(broadcast.largeImage)
                .apply(requestOptions)
                .into(findViewById<ImageView>(R.id.broadcastPoster))

            findViewById<TextView>(R.id.broadcastDescription).setText(broadcast.description)
        }
    }

    public override fun onStart() {
        super.onStart()
        // The player view receives each lifecycle callback right after the activity's own super
        // call.
        findViewById<BFPlayer>(R.id.livePlayer).onStart()
    }

    public override fun onResume() {
        super.onResume()

        val manager = windowManager
        val display = manager?.defaultDisplay
        // Orientation is worked out here from the display rotation, because onResume gets no
        // Configuration object. On rotation, onConfigurationChanged uses the configuration
        // orientation instead.
        val isPortrait = (manager != null && display != null) && display.rotation == Surface.ROTATION_0 || manager?.getDefaultDisplay()?.rotation == Surface.ROTATION_180

        updateContentUI(isPortrait)

        findViewById<BFPlayer>(R.id.livePlayer).onResume()
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)

        val isPortrait = newConfig.orientation == Configuration.ORIENTATION_PORTRAIT

        updateContentUI(isPortrait)
    }

    public override fun onPause() {
        super.onPause()
        findViewById<BFPlayer>(R.id.livePlayer).onPause()
    }

    override fun onStop() {
        super.onStop()
        findViewById<BFPlayer>(R.id.livePlayer).onStop()
    }

    override fun onDestroy() {
        super.onDestroy()

        // The position is saved only when the broadcast was set and playback did not reach the
        // end. After a normal completion, finishPlaying's stored 0 stands.
        broadcast?.let {
            if (!wasFinished) {
                saveCurrentSeekPosition(it)
            }
        }

        findViewById<BFPlayer>(R.id.livePlayer).onDestroy()

        // Sends the user on to the parent activity, built from the config this activity loaded
        // itself, so leaving the player lands on that content.
        if (loadedWithNoViewModel) {
            val menuBundle = ConstructFragmentBundle.forMenu(loadedWithNoViewModelURL)
            val containerBundle = ConstructFragmentBundle.forContentContainer(loadedWithNoViewModelURL, false)
            val sidePanelBundle = ConstructFragmentBundle.forEmpty()

            val intent = ConstructIntent.toParentActivity(this, menuBundle, containerBundle, sidePanelBundle)

            startActivity(intent)
            finish()
        }

        // Matches the flag added in onCreate.
        this.window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    }


    private fun loadPlayerFromNotification(viewModelKey: String, lifecycleCoroutineScope: LifecycleCoroutineScope, siteID: Long, broadcastID: Long) {
        // The request asks for one broadcast by ID within one site.
        val request = BroadcastRequest().apply {
            siteIds = arrayListOf(siteID)
            id = broadcastID
        }

        // use the request to get the broadcast
        lifecycleCoroutineScope.launch {
            runCatching {
                BFApplication.getBroadcastsAsync(request)
            }.onSuccess {
                // Only the first returned broadcast is used. Putting it and audioOnly=false into
                // the intent lets onCreateForNormal pass its extras check. An empty result closes
                // the activity.
                it.broadcasts.firstOrNull()?.also {
                    intent.putExtra("broadcast", it)
                    intent.putExtra("audioOnly", false)

                    onCreateForNormal(viewModelKey)
                } ?: finish()

            }.onFailure {
                // On a failed fetch the activity stays open and only the alert is shown.
                BFApplication.showAlert(supportFragmentManager, BFAlertCode.failedToLoadBroadcast)
            }
        }
    }

    private fun updateContentUI(isPortrait: Boolean) {
        if (isPortrait) {
            findViewById<BFPlayer>(R.id.livePlayer).findViewById<ImageButton>(R.id.playerBackButton).visibility = View.INVISIBLE
            findViewById<View>(R.id.statusBar).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.header).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.actionContainer).visibility = View.VISIBLE
            findViewById<RelativeLayout>(R.id.infoContainer).visibility = View.VISIBLE

            val metrics = DisplayMetrics()
            windowManager?.defaultDisplay?.getRealMetrics(metrics)
            // Keeps a 16:9 player across the full screen width using integer math. For example,
            // 1080 px wide gives 1080 * 9 / 16 = 607 px tall.
            findViewById<BFPlayer>(R.id.livePlayer).layoutParams.height = metrics.widthPixels * 9 / 16

            updateSystemUI(false)
        } else {
            findViewById<View>(R.id.statusBar).visibility = View.GONE
            findViewById<LinearLayout>(R.id.header).visibility = View.GONE
            findViewById<LinearLayout>(R.id.actionContainer).visibility = View.GONE
            findViewById<RelativeLayout>(R.id.infoContainer).visibility = View.GONE
            // Replaces the layout params outright, so the portrait branch must set the height
            // again when the device rotates back.
            findViewById<BFPlayer>(R.id.livePlayer).layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT
            )

            val metrics = DisplayMetrics()
            windowManager?.defaultDisplay?.getRealMetrics(metrics)
            // The landscape back button is a square one tenth of the screen width, so a 2400 px
            // width gives 240 px sides.
            val buttonSize = (metrics.widthPixels * 1) / 10

            findViewById<BFPlayer>(R.id.livePlayer).findViewById<ImageButton>(R.id.playerBackButton).layoutParams.height = buttonSize
            findViewById<BFPlayer>(R.id.livePlayer).findViewById<ImageButton>(R.id.playerBackButton).layoutParams.width = buttonSize

            // The button is shown only while paused. The play-state listener hides it again once
            // playback starts.
            if (!findViewById<BFPlayer>(R.id.livePlayer).isPlaying) {
                findViewById<BFPlayer>(R.id.livePlayer).findViewById<ImageButton>(R.id.playerBackButton).visibility = View.VISIBLE
            }

            updateSystemUI(true)
        }
    }

    private fun updateSystemUI(shouldHide: Boolean) {
        if (shouldHide) {
            // Hides the status and navigation bars while the content is laid out behind them. With
            // the sticky immersive flag, a swipe shows the bars only briefly.
            this.window?.decorView?.systemUiVisibility =
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY or View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_FULLSCREEN
        } else {
            // Assigning this value replaces the whole flag set, which clears every hide flag set
            // in the branch above.
            this.window?.decorView?.systemUiVisibility =
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE
        }
    }

    private fun saveCurrentSeekPosition(broadcast: BFBroadcast) {
        // If the player gives no content position, nothing is saved.
        val currentPositionMS = findViewById<BFPlayer>(R.id.livePlayer)?.contentPosition ?: return

        SettingsManager.saveBroadcastSeekPosition(applicationContext, currentPositionMS, broadcast.id, BFApplication.getDomain())
    }

    private fun loadSavedSeekPosition(broadcast: BFBroadcast): Long {
        // The position is stored per broadcast id and per domain, so the same id under another
        // domain has its own saved position.
        return SettingsManager.fetchBroadcastSeekPosition(applicationContext, broadcast.id, BFApplication.getDomain())
    }

    private fun finishPlaying() {
        // Storing 0 makes the next open of this archived broadcast start from the beginning.
        wasFinished = true
        broadcast?.let {
            SettingsManager.saveBroadcastSeekPosition(
                applicationContext,
                0,
                it.id,
                BFApplication.getDomain()
            )
        }

        finish()
    }

    private fun attemptToRequestReview(startTime: Float, endTime: Float, broadcastLength: Float) {
        val timeBeforeBroadcast = 10f
        val amountOfTimeWatched = ceil(endTime / timeBeforeBroadcast) * timeBeforeBroadcast - floor(startTime / timeBeforeBroadcast) * timeBeforeBroadcast
        val minimumTimeThreshold = 1800f
        val minimumPercentageThreshold = 0.5f

        val passedTotalTime = amountOfTimeWatched > minimumTimeThreshold || amountOfTimeWatched == minimumTimeThreshold
        val percentageWatched = amountOfTimeWatched / broadcastLength
        val passedPercentageWatched = percentageWatched > minimumPercentageThreshold || percentageWatched == minimumPercentageThreshold

        TODO("attemptToRequestReview: Need to call incrementAppReviewProcess")
    }

    private fun loadAppConfig(appConfigURL: String, coroutineScope: CoroutineScope) {
        // The IDs are read from the intent here, so each nested call made for an override or
        // redirect sees the same values.
        val siteID = intent.getStringExtra("site_id")?.toLongOrNull()
        val broadcastID = intent.getStringExtra("broadcast_id")?.toLongOrNull()

        coroutineScope.launch {
            // Read before the fetch, which saves an unconfigured view model under appConfigURL.
            val hadViewModel = BFApplication.hasViewModel(appConfigURL)
            runCatching {
                BFApplication.getAppConfigAsync(appConfigURL)
            }.onSuccess { appConfig ->
                appConfig.getAppConfigOverride(BuildConfig.FLAVOR)?.also {
                    loadAppConfig(it.toString(), coroutineScope)
                } ?: run {
                    if (appConfig.meetsVersionOverride(BuildConfig.VERSION_CODE, BuildConfig.FLAVOR)) {
                        // A redirect is followed only when its URL differs from the current one.
                        // When the two match, the chain stops and setup continues with this
                        // config.
                        BootStrapConfig.getAppConfigURL(ConfigType.Redirect, applicationContext).also { redirectURL ->
                            if (redirectURL != appConfigURL) {
                                loadAppConfig(redirectURL, coroutineScope)
                                return@launch
                            }
                        }
                    }

                    if (!hadViewModel) {
                        // From here on, onDestroy routes to the parent activity for this URL.
                        loadedWithNoViewModel = true
                        loadedWithNoViewModelURL = appConfigURL

                        ContentViewModel(BFApplication.getClientAPIInstance(applicationContext), this@PlayerActivity.applicationContext, appConfig, loadedWithNoViewModelURL).also { vm ->
                            BFApplication.setDomainFrom(vm)
                            // The observer is tied to this activity's lifecycle and is registered
                            // before configure, so it sees the status changes that configure
                            // causes. Finished loads the broadcast, and any other status falls
                            // through to the alert.
                            vm.status.observe(this@PlayerActivity) { status ->
                                status?.let {
                                    when (it) {
                                        ContentViewModelStatus.Finished -> {
                                            loadPlayerFromNotification(appConfigURL, lifecycleScope, siteID!!, broadcastID!!)
                                            return@observe
                                        }
                                        else -> {}
                                    }
                                }

                                BFApplication.showAlert(supportFragmentManager, vm.getErrorCodeFromStatus(status))
                            }

                            vm.configure()
                        }
                    } else {
                        // A view model already existed for this URL, so no configure step is
                        // needed before fetching the broadcast.
                        loadPlayerFromNotification(appConfigURL, lifecycleScope, siteID!!, broadcastID!!)
                    }
                }

            }.onFailure {
                // A config fetch failure shows an alert and leaves the activity open with no
                // player set up.
                BFApplication.showAlert(supportFragmentManager, BFAlertCode.failedToLoadAppConfig)
            }
        }
    }
}
