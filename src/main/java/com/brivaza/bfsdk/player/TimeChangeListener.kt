package com.brivaza.bfsdk.player

/**
 * Told the current playback position, in seconds, about every 500 ms while playing.
 */
interface TimeChangeListener {
    fun onTimeChange(time: Float)
}
