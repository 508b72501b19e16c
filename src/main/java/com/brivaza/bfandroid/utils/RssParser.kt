/*
 * Reads an RSS stream into a Channel holding its items and optional ttl, using a pull parser.
 * Parsing descends from rss to channel, then to each item and its image. Each read method starts
 * on its element's START_TAG and returns on the matching END_TAG, so the caller's loop can call
 * next() safely. Unknown elements are passed over by skip. The two date formatters are shared
 * instance state used by readPubDate, and enclosure URLs have their size and prefix query values
 * rewritten.
 */
package com.brivaza.bfandroid.utils

import android.net.Uri
import android.util.Xml

import java.io.IOException
import java.io.InputStream
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

import org.xmlpull.v1.XmlPullParser
import org.xmlpull.v1.XmlPullParserException

class RssParser {
    /**
     * Stays null and is passed to require and getAttributeValue; for require, a null namespace
     * means the namespace is not checked.
     */
    private var ns: String? = null
    /**
     * SimpleDateFormat keeps mutable state; RSS dates use English day and month names, whatever the
     * device's language. One RssParser should not parse on several threads at once.
     */
    private val prestoDateFormatter = SimpleDateFormat("E, dd MMM yyyy HH:mm:ss 'GMT'K", Locale.US)
    /**
     * The fallback pattern takes a zone name after the time. readPubDate uses it only after the
     * first pattern throws ParseException.
     */
    private val iwlcaDateFormatter = SimpleDateFormat("E, dd MMM yyyy HH:mm:ss zzz", Locale.US)


    @Throws(XmlPullParserException::class, IOException::class)
    fun parse(inputStream: InputStream): Channel? {
        // use closes the stream even when parsing throws.
        inputStream.use { inputStream ->
            val parser = Xml.newPullParser();
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
            parser.setInput(inputStream, null);
            // nextTag skips the XML declaration and whitespace up to the root element. It throws
            // if that element is not the first tag.
            parser.nextTag();
            return readFeed(parser);
        }
    }

    @Throws(XmlPullParserException::class, IOException::class)
    private fun readFeed(parser: XmlPullParser): Channel? {
        var channel: Channel? = null
        // Throws XmlPullParserException unless the root element is rss.
        parser.require(XmlPullParser.START_TAG, ns, "rss")
        // The loop stops at rss's END_TAG because each child is consumed whole. With no channel
        // the result is null, and a second channel replaces the first.
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.eventType != XmlPullParser.START_TAG) {
                continue
            }
            when (parser.name) {
                "channel" -> channel = readChannel(parser)
                else -> skip(parser)
            }
        }
        return channel
    }

    @Throws(XmlPullParserException::class, IOException::class)
    private fun readChannel(parser: XmlPullParser): Channel {
        parser.require(XmlPullParser.START_TAG, ns, "channel")
        var ttl: Int? = null
        val items: MutableList<Item> = mutableListOf()
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.eventType != XmlPullParser.START_TAG) {
                continue
            }
            when (parser.name) {
                "item" -> items.add(readItem(parser))
                "ttl" -> ttl = readTTL(parser)
                else -> skip(parser)
            }
        }
        return Channel(ttl, items)
    }

    @Throws(XmlPullParserException::class, IOException::class)
    private fun readTTL(parser: XmlPullParser): Int {
        parser.require(XmlPullParser.START_TAG, ns, "ttl")
        val ttl = readString(parser)
        parser.require(XmlPullParser.END_TAG, ns, "ttl")
        // toInt throws NumberFormatException on text such as "abc" or on an empty ttl, where
        // readString returns "".
        return ttl.toInt()
    }

    @Throws(XmlPullParserException::class, IOException::class)
    private fun readItem(parser: XmlPullParser): Item {
        parser.require(XmlPullParser.START_TAG, ns, "item")
        var title: String? = null
        var link: Uri? = null
        var pubDate: Date? = null
        var enclosure: Enclosure? = null
        var image: Image? = null
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.eventType != XmlPullParser.START_TAG) {
                continue
            }
            when (parser.name) {
                "title" -> title = readTitle(parser)
                "link" -> link = readLink(parser)
                "image" -> image = readImage(parser)
                "enclosure" -> enclosure = readEnclosure(parser)
                "pubDate" -> pubDate = readPubDate(parser)
                else -> skip(parser)
            }
        }
        // A child that is missing leaves its field null, and a repeated child keeps its last
        // value.
        return Item(title, link, pubDate, enclosure, image);
    }

    @Throws(IOException::class, XmlPullParserException::class)
    private fun readTitle(parser: XmlPullParser): String {
        parser.require(XmlPullParser.START_TAG, ns, "title")
        val title = readString(parser)
        parser.require(XmlPullParser.END_TAG, ns, "title")
        return title
    }

    @Throws(IOException::class, XmlPullParserException::class)
    private fun readLink(parser: XmlPullParser): Uri {
        parser.require(XmlPullParser.START_TAG, ns, "link")
        val rawLink = readString(parser)
        parser.require(XmlPullParser.END_TAG, ns, "link")
        // Uri.parse does not validate, so any text becomes a Uri.
        return Uri.parse(rawLink)
    }

    @Throws(IOException::class, XmlPullParserException::class)
    private fun readPubDate(parser: XmlPullParser): Date {
        parser.require(XmlPullParser.START_TAG, ns, "pubDate")
        val rawDate = readString(parser)
        parser.require(XmlPullParser.END_TAG, ns, "pubDate")
        return try {
            prestoDateFormatter.parse(rawDate)
        } catch (e: ParseException) {
            // If the fallback also fails, its ParseException escapes parse to the caller.
            iwlcaDateFormatter.parse(rawDate)
        }
    }

    private val maxWidthRegex = Regex("max_width=(\\d+)")
    private val maxHeightRegex = Regex("max_height=(\\d+)")
    /**
     * The lazy match with the lookahead stops at the next & or at the end of the string, so only
     * that parameter's value is replaced.
     */
    private val thumbPrefixRegex = Regex("thumb_prefix=(.*?)(?=(&|\$))")

    @Throws(IOException::class, XmlPullParserException::class)
    private fun readEnclosure(parser: XmlPullParser): Enclosure {
        parser.require(XmlPullParser.START_TAG, ns, "enclosure")
        // Without a url attribute this is null, and the replace call below throws
        // NullPointerException.
        var link = parser.getAttributeValue(ns, "url")
        // Example: "a?max_width=1280&max_height=720&thumb_prefix=x" becomes
        // "a?max_width=320&max_height=240&thumb_prefix=rp_primary". Parameters that are absent are
        // not added.
        link = link.replace(maxWidthRegex, "max_width=320")
        link = link.replace(maxHeightRegex, "max_height=240")
        link = link.replace(thumbPrefixRegex, "thumb_prefix=rp_primary")
        // An empty enclosure element needs one next() to reach its END_TAG, which leaves the item
        // loop correctly positioned.
        parser.next()
        return Enclosure(Uri.parse(link))
    }

    @Throws(IOException::class, XmlPullParserException::class)
    private fun readUrl(parser: XmlPullParser): Uri {
        parser.require(XmlPullParser.START_TAG, ns, "url")
        val url = readString(parser)
        parser.require(XmlPullParser.END_TAG, ns, "url")
        return Uri.parse(url)
    }

    @Throws(IOException::class, XmlPullParserException::class)
    private fun readType(parser: XmlPullParser): String {
        parser.require(XmlPullParser.START_TAG, ns, "type")
        val type = readString(parser)
        parser.require(XmlPullParser.END_TAG, ns, "type")
        return type
    }

    @Throws(IOException::class, XmlPullParserException::class)
    private fun readImage(parser: XmlPullParser): Image {
        parser.require(XmlPullParser.START_TAG, ns, "image")
        var url: Uri? = null
        // The image has its own loop. Non-url children are skipped, and url stays null if none is
        // found.
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.eventType != XmlPullParser.START_TAG) {
                continue
            }
            when (parser.name) {
                "url" -> url = readUrl(parser)
                else -> skip(parser)
            }
        }
        return Image(url)
    }

    @Throws(IOException::class, XmlPullParserException::class)
    private fun readString(parser: XmlPullParser): String {
        var result = ""
        // For an empty element such as <title/>, the next event is END_TAG. The result stays ""
        // and the parser already sits where the caller's require expects it.
        if (parser.next() == XmlPullParser.TEXT) {
            result = parser.text
            // After the text, nextTag moves onto the closing tag.
            parser.nextTag()
        }
        return result
    }

    @Throws(XmlPullParserException::class, IOException::class)
    private fun skip(parser: XmlPullParser) {
        // skip must start on a START_TAG, otherwise depth counting would be off.
        if (parser.eventType != XmlPullParser.START_TAG) {
            throw IllegalStateException()
        }
        // Depth counts open elements. For <a><b/></a> it goes 1, 2, 1, 0 and stops on a's END_TAG,
        // while text events leave it unchanged.
        var depth = 1
        while (depth != 0) {
            when (parser.next()) {
                XmlPullParser.END_TAG -> depth--
                XmlPullParser.START_TAG -> depth++
            }
        }
    }
}
