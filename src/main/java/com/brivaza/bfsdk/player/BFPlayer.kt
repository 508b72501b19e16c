package com.brivaza.bfsdk.player

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.SurfaceView
import android.widget.FrameLayout
import android.widget.ImageButton

import com.brivaza.bfandroid.R
import com.brivaza.bfsdk.adapters.Location
import com.brivaza.bfsdk.adapters.PlayerInstance
import com.brivaza.bfsdk.models.api.AppAuthLimits
import com.brivaza.bfsdk.models.api.BFBroadcast

/**
 * The player view: a video surface with play/pause, fullscreen and back controls over it, driving
 * one PlayerInstance. Built on the main thread by layout inflation, which the PlayerInstance's
 * Handler needs.
 */
class BFPlayer @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    enum class MediaType {
        Nothing,
        NetworkId,
        Content
    }

    private val videoSurface: SurfaceView
    private val playPauseButton: ImageButton
    private val fullscreenListeners = ArrayList<FullscreenListener>()

    // While enabled, onPause and onStop leave playback running.
    private var backgroundPlaybackEnabled = false
    private var purchaseDetails: AppAuthLimits? = null
    private var locationInfo: Location.Info? = null

    val playerInstance: PlayerInstance

    val isPlaying: Boolean
        get() = playerInstance.isPlaying

    val mediaType: MediaType
        get() = playerInstance.mediaType

    // Milliseconds into the current content.
    val contentPosition: Long
        get() = playerInstance.contentPosition

    init {
        LayoutInflater.from(context).inflate(R.layout.view_bf_player, this, true)
        setBackgroundColor(Color.BLACK)

        videoSurface = findViewById(R.id.playerVideoSurface)
        playPauseButton = findViewById(R.id.playerPlayPauseButton)

        playerInstance = PlayerInstance(this)
        playerInstance._getPlayer().setVideoSurfaceView(videoSurface)

        playerInstance.addPlayStateChangeListener(object : PlayStateChangeListener() {
            override fun onPlayStateChange(playing: Boolean) {
                playPauseButton.setImageResource(
                    if (playing) android.R.drawable.ic_media_pause else android.R.drawable.ic_media_play
                )
            }
        })

        // Toggles what was asked for rather than what is playing, so a tap while buffering pauses.
        playPauseButton.setOnClickListener {
            if (playerInstance._getPlayer().playWhenReady) pause() else play()
        }

        findViewById<ImageButton>(R.id.playerFullscreenButton).setOnClickListener {
            fullscreenListeners.forEach { it.onFullscreen() }
        }
    }

    /**
     * Plays srcUrl, or the broadcast's own stream when srcUrl is null. Without video the surface
     * is hidden and the instance is told to drop its video renderer.
     */
    fun play(broadcast: BFBroadcast, srcUrl: String?, showVideo: Boolean) {
        videoSurface.visibility = if (showVideo) VISIBLE else INVISIBLE
        playerInstance.setAudioOnly(!showVideo)
        playerInstance.setSource(srcUrl ?: broadcast.streamUrl, null)
    }

    fun play() {
        playerInstance.play()
    }

    fun pause() {
        playerInstance.pause()
    }

    // Sought to once, when the content first becomes current; call it before play.
    fun setStartTimeMs(ms: Long) {
        playerInstance.setStartTimeMs(ms)
    }

    fun setPurchaseDetails(limits: AppAuthLimits?) {
        purchaseDetails = limits
    }

    fun setLocation(location: Location.Info?) {
        locationInfo = location
    }

    fun enableBackgroundPlayback() {
        backgroundPlaybackEnabled = true
    }

    fun disableBackgroundPlayback() {
        backgroundPlaybackEnabled = false
    }

    fun addStateChangeListener(listener: StateChangeListener) {
        playerInstance.addStateChangeListener(listener)
    }

    fun addPlayStateChangeListener(listener: PlayStateChangeListener) {
        playerInstance.addPlayStateChangeListener(listener)
    }

    fun addFullscreenListener(listener: FullscreenListener) {
        fullscreenListeners.add(listener)
    }

    // The surface reattaches itself through its SurfaceHolder callbacks, so starting and resuming
    // need nothing here.
    fun onStart() {
    }

    fun onResume() {
    }

    fun onPause() {
        if (!backgroundPlaybackEnabled) {
            pause()
        }
    }

    fun onStop() {
        if (!backgroundPlaybackEnabled) {
            pause()
        }
    }

    /**
     * Releases the player; the view is not usable for playback afterwards.
     */
    fun onDestroy() {
        playerInstance._getPlayer().clearVideoSurfaceView(videoSurface)
        playerInstance.dispose()
    }
}
