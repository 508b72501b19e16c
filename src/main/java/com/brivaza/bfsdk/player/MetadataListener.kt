package com.brivaza.bfsdk.player

/**
 * Told the value of each ID3 text frame found in the stream.
 */
interface MetadataListener {
    fun onMetadata(value: String)
}
