package com.brivaza.bfandroid

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.brivaza.bfandroid.ui.activity.ParentActivity
import com.brivaza.bfandroid.ui.activity.PlayerActivity
import com.brivaza.bfandroid.ui.activity.SplashActivity
import com.brivaza.bfandroid.utils.ConstructFragmentBundle
import com.brivaza.bfandroid.utils.ConstructIntent
import com.brivaza.bfcommon.BFApplication
import com.brivaza.bfsdk.SettingsManager
import com.brivaza.bfsdk.adapters.PlayerInstance
import com.brivaza.bfsdk.player.BFPlayer
import com.brivaza.bfsdk.player.TimeChangeListener
import com.brivaza.bfsdk.viewmodels.ContentViewModel
import com.brivaza.bfsdk.viewmodels.ContentViewModelStatus
import com.brivaza.idleUntil
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/**
 * Playing broadcasts: from the Games row, from a notification and in the live linear layout. The
 * stub's HLS segments carry an ID3 stream, so ExoPlayer really prepares, plays and ends them.
 */
@RunWith(RobolectricTestRunner::class)
class PlayerTest {
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun startAsFreshProcess() {
        // The view-model cache and navigation lock are process-wide; each test starts as a new process.
        (ContentViewModel::class.java.getDeclaredField("viewModelsByKey").apply { isAccessible = true }
            .get(null) as HashMap<*, *>).clear()
        BFApplication.navigationLocked = false
    }

    private fun nextActivity(): Intent {
        var next: Intent? = null
        idleUntil(60_000) { next = shadowOf(app).nextStartedActivity; next != null }
        return next!!
    }

    private fun startApp(): ParentActivity {
        Robolectric.buildActivity(SplashActivity::class.java, app.packageManager.getLaunchIntentForPackage(app.packageName)).setup()
        return Robolectric.buildActivity(ParentActivity::class.java, nextActivity()).setup().get()
    }

    /** Lays the screen out tall enough for the Games row and taps the cell of [id] (or its audio-only button). */
    private fun tapBroadcast(parent: ParentActivity, id: Long, audioOnly: Boolean) {
        val root = parent.window.decorView
        val cell = {
            root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY))
            root.layout(0, 0, 1080, 6000)
            val list = root.findViewById<RecyclerView>(R.id.containerRecyclerView)
            (0 until list.childCount).map { list.getChildAt(it) }
                .firstOrNull { it.findViewById<TextView>(R.id.broadcastId)?.text == id.toString() }
        }
        idleUntil { cell() != null }
        cell()!!.let { if (audioOnly) it.findViewById<View>(R.id.audioOnlyButton).performClick() else it.performClick() }
    }

    /** Waits while letting the clock run, which ExoPlayer's playback thread needs to advance. */
    private fun playUntil(condition: () -> Boolean) = idleUntil(30_000) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
        condition()
    }

    private fun player(activity: Activity) = activity.findViewById<BFPlayer>(R.id.livePlayer)

    private fun streamOf(player: BFPlayer) =
        player.playerInstance._getPlayer().currentMediaItem?.playbackProperties?.uri?.toString()

    private fun text(activity: Activity, id: Int) = activity.findViewById<TextView>(id).text.toString()

    /**
     * The player started at [savedMs], not at 0: ExoPlayer plays on its own thread by the real clock,
     * so the position read may already have moved on a little from it.
     */
    private fun assertResumedFrom(savedMs: Long, player: BFPlayer) {
        val position = player.contentPosition
        assertTrue("position $position, saved $savedMs", position in savedMs..savedMs + 3_000)
    }

    // A tap in the Games row passes the access checks and plays the broadcast with its video.
    @Test
    fun tapInGamesRowPlaysBroadcast() {
        tapBroadcast(startApp(), 1, audioOnly = false)

        val intent = nextActivity()
        assertEquals(PlayerActivity::class.java.name, intent.component!!.className)
        val activity = Robolectric.buildActivity(PlayerActivity::class.java, intent).setup().get()
        val player = player(activity)

        assertEquals("Eagles vs Lions", text(activity, R.id.broadcastTitle))
        assertEquals("Varsity football, live from Eagle Stadium.", text(activity, R.id.broadcastDescription))
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.liveLabel).visibility)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.shareButton).visibility)
        assertEquals("https://localhost/streams/1.m3u8", streamOf(player))
        assertEquals(View.VISIBLE, player.findViewById<View>(R.id.playerVideoSurface).visibility)
        playUntil { player.isPlaying }
    }

    // An archived broadcast, opened audio only, resumes from its saved position; leaving
    // saves the position reached, which the next opening resumes from; reaching the end resets it.
    @Test
    fun archivedBroadcastResumesFromSavedPosition() {
        val parent = startApp()
        val domain = BFApplication.getDomain()
        SettingsManager.saveBroadcastSeekPosition(app, 12_000, 8, domain)
        tapBroadcast(parent, 8, audioOnly = true)
        val intent = nextActivity()

        val first = Robolectric.buildActivity(PlayerActivity::class.java, intent).setup()
        assertEquals("https://localhost/streams/8.m3u8", streamOf(player(first.get())))
        assertResumedFrom(12_000, player(first.get()))
        assertEquals(View.INVISIBLE, player(first.get()).findViewById<View>(R.id.playerVideoSurface).visibility)
        assertEquals(View.GONE, first.get().findViewById<View>(R.id.liveLabel).visibility)
        playUntil { player(first.get()).contentPosition >= 14_000 }
        first.get().findViewById<View>(R.id.backButton).performClick()
        assertTrue(first.get().isFinishing)
        val firstId = player(first.get()).playerInstance.id
        first.pause().stop().destroy()
        assertEquals(null, PlayerInstance.getInstance(firstId))
        val saved = SettingsManager.fetchBroadcastSeekPosition(app, 8, domain)
        assertTrue(saved >= 14_000)

        val second = Robolectric.buildActivity(PlayerActivity::class.java, intent).setup().get()
        assertResumedFrom(saved, player(second))
        playUntil { second.isFinishing }
        assertEquals(0L, SettingsManager.fetchBroadcastSeekPosition(app, 8, domain))
    }

    // A notification on a cold start loads the config, fetches the broadcast and plays it;
    // leaving it opens the main screen.
    @Test
    fun notificationPlaysBroadcastAndLeavesToMainScreen() {
        val intent = Intent("PLAY_FROM_NOTIFICATION").setClass(app, PlayerActivity::class.java)
            .putExtra("site_id", "1").putExtra("broadcast_id", "8")
        val controller = Robolectric.buildActivity(PlayerActivity::class.java, intent).setup()
        val player = player(controller.get())

        idleUntil { streamOf(player) != null }
        assertEquals("https://localhost/streams/8.m3u8", streamOf(player))
        assertEquals("Eagles vs Panthers", text(controller.get(), R.id.broadcastTitle))

        controller.get().findViewById<View>(R.id.backButton).performClick()
        controller.pause().stop().destroy()
        val main = nextActivity()
        assertEquals(ParentActivity::class.java.name, main.component!!.className)
        val parent = Robolectric.buildActivity(ParentActivity::class.java, main).setup().get()
        idleUntil { parent.window.decorView.findViewById<TextView>(R.id.headerTitle)?.text == "Eagles" }
    }

    // A LiveLinear layout's container plays its proxy broadcast and pauses it when left.
    @Test
    fun liveLinearContainerPlaysProxyBroadcastAndPausesWhenLeft() {
        // Only TV overrides lead to this config, so the test starts the root screens from it the
        // way SplashActivity does: load, configure, then ParentActivity with the root bundles.
        val url = "https://localhost/config/livelinear.json"
        var viewModel: ContentViewModel? = null
        MainScope().launch {
            viewModel = ContentViewModel(BFApplication.getClientAPIInstance(app), app, BFApplication.getAppConfigAsync(url), url)
                .apply { BFApplication.setDomainFrom(this); configure() }
        }
        idleUntil { viewModel?.status?.value == ContentViewModelStatus.Finished }
        val parent = Robolectric.buildActivity(ParentActivity::class.java, ConstructIntent.toParentActivity(app,
            ConstructFragmentBundle.forMenu(url), ConstructFragmentBundle.forContentContainer(url, false),
            ConstructFragmentBundle.forEmpty())).setup().get()
        val player = player(parent)

        idleUntil { streamOf(player) != null }
        assertEquals("https://localhost/streams/40.m3u8", streamOf(player))
        playUntil { player.isPlaying }

        parent.findViewById<View>(R.id.searchButton).performClick()
        playUntil { !player.isPlaying }
        assertFalse(player.playerInstance._getPlayer().playWhenReady)

        // A seek while paused reports the new time once and starts no progress loop.
        var timeChanges = 0
        player.playerInstance.addTimeChangeListener(object : TimeChangeListener {
            override fun onTimeChange(time: Float) { timeChanges++ }
        })
        player.playerInstance.seekTo(0)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        assertEquals(1, timeChanges)
    }
}
