package com.brivaza.bfsdk.player

/**
 * Told when the player's fullscreen control is tapped.
 */
interface FullscreenListener {
    fun onFullscreen()
}
