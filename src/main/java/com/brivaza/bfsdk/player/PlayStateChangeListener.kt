package com.brivaza.bfsdk.player

/**
 * Told whenever the player starts or stops actually playing.
 */
abstract class PlayStateChangeListener {
    abstract fun onPlayStateChange(playing: Boolean)
}
