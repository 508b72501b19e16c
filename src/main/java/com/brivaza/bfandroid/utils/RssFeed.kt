package com.brivaza.bfandroid.utils

import android.net.Uri
import java.util.Date

/**
 * What RssParser reads from a feed. Elements absent from the feed are null.
 */
data class Channel(val ttl: Int?, val items: List<Item>)

data class Item(
    val title: String?,
    val link: Uri?,
    val pubDate: Date?,
    val enclosure: Enclosure?,
    val image: Image?
)

data class Enclosure(val url: Uri)

data class Image(val url: Uri?)
