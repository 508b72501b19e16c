package com.brivaza.bfsdk.player

import com.brivaza.bfsdk.adapters.TextTrack

/**
 * A subtitle track of the current stream, as listed by PlayerInstance.getTextTracks().
 */
class BFTextTrack(private val track: TextTrack) {
    val label: String?
        get() = track.label

    val language: String?
        get() = track.language

    fun select() {
        track.select()
    }
}
