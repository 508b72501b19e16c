/*
 * Shows an RSS news feed in the inherited recycler view, grouped under date headers. refresh reads
 * a BFNews from the "newsParams" argument, downloads and parses its feed off the main thread, and
 * keeps the parsed items in newsItems. updateItems then rebuilds the inherited items list as
 * headers followed by their items, and NewsAdapter reads that shared list directly. Tapping a row
 * sends an analytics event and opens the item's link in a web browser intent tinted with the theme
 * color.
 */
package com.brivaza.bfandroid.ui.fragment

import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import com.brivaza.bfandroid.R
import com.brivaza.bfandroid.utils.ConstructIntent
import com.brivaza.bfandroid.utils.Item
import com.brivaza.bfandroid.utils.RssParser
import com.brivaza.bfandroid.utils.parentActivity
import com.brivaza.bfcommon.BFAnalytics
import com.brivaza.bfcommon.BFAnalyticsEventManager
import com.brivaza.bfcommon.BFApplication
import com.brivaza.bfsdk.models.appconfig.BFNews
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.io.IOException
import java.io.InputStream
import java.net.HttpURLConnection
import java.net.URL
import java.text.SimpleDateFormat

class NewsCellContainerFragment : CellContainerFragment() {

    /**
     * Raw parsed feed items; the adapter never reads this list, only the items list that
     * updateItems builds from it.
     */
    private val newsItems: ArrayList<Item> = ArrayList()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = super.onCreateView(inflater, container, savedInstanceState)
        // Must be set before refresh runs, because refresh calls notifyDataSetChanged on this
        // adapter through a non-null assertion.
        containerRecyclerView.adapter = NewsAdapter(this)
        refresh()
        return view
    }

    override fun refresh() {
        isLoading(true)

        // Precondition: the arguments must hold a BFNews under "newsParams", otherwise this throws
        // before the coroutine starts.
        val newsParams = arguments?.getParcelable<BFNews>("newsParams")!!

        lifecycleScope.launch {
            // Emptying both lists and notifying first clears the old feed from the screen while
            // the download runs.
            newsItems.clear()
            items.clear()
            containerRecyclerView.adapter!!.notifyDataSetChanged()
            containerMessage.text = ""

            try {
                val rssParser = RssParser()
                val rssFeed = withContext(Dispatchers.IO) {
                    // downloadUrl returns null for a URL that does not open an HttpURLConnection;
                    // the assertion then throws inside the try, so that case also ends in "No
                    // News".
                    rssParser.parse(downloadUrl(newsParams.networkRssUrl.toString())!!)
                }

                // A null feed throws here and is caught below, ending in the same "No
                // News" state.
                // Cleared again here, as a refresh started while this one was downloading may have
                // filled the list already.
                newsItems.clear()
                newsItems.addAll(rssFeed!!.items)
            } catch (e: Exception) {
                // A failed download or parse leaves the list empty
            }

            if (newsItems.isEmpty()) {
                containerMessage.text = "No News"
            } else {
                // Only reached with at least one item, so the grouped list always begins with a
                // header.
                updateItems()
                containerMessage.text = ""
            }

            containerRecyclerView.adapter!!.notifyDataSetChanged()
            // Runs on both the success and failure paths, so the loading state is always cleared.
            isLoading(false)
        }
    }

    override fun sendViewToFront() {
        super.sendViewToFront()

        val newsViewEvent = BFAnalytics.Shown.NewsContainer
        BFAnalyticsEventManager.sendEvent(newsViewEvent)
    }

    @Throws(IOException::class)
    private fun downloadUrl(urlString: String): InputStream? {
        // Any IOException from opening or connecting propagates to refresh, where it is caught.
        val url = URL(urlString)
        val conn = url.openConnection()
        var stream: InputStream? = null
        // Only HTTP and HTTPS connections are read; any other scheme leaves the stream null.
        if (conn is HttpURLConnection) {
            // Timeouts are in milliseconds: 10 seconds to read, 15 seconds to connect.
            conn.readTimeout = 10000
            conn.connectTimeout = 15000
            conn.requestMethod = "GET"
            conn.doInput = true
            // Starts the query
            conn.connect()
            stream = conn.inputStream
        }
        return stream
    }

    // Groups the news items under one section header per publication date
    private fun updateItems() {
        // LinkedHashMap keeps the groups in the order each date first appears in the feed, and
        // items from the same day are gathered together even when the feed does not list them next
        // to each other.
        val groupedEvents = LinkedHashMap<String, MutableList<Any>>()

        for (item in newsItems) {
            // Key is the full month name, a two-digit day and a four-digit year in the default
            // locale, so items published at different times on the same calendar day share a
            // header.
            val key = SimpleDateFormat("MMMM dd, yyyy").format(item.pubDate)

            if (groupedEvents.containsKey(key)) {
                groupedEvents[key]!!.add(item)
            } else {
                val newList = mutableListOf<Any>()
                newList.add(item)
                groupedEvents[key] = newList
            }
        }

        items.clear()

        for (key in groupedEvents.keys) {
            // Example: two items on day A followed by one on day B give five entries: header A,
            // item, item, header B, item.
            items.add(CellSectionHeader(key))
            items.addAll(groupedEvents[key]!!)
        }
    }

    private fun navigateToNewsUrl(url: Uri) {
        // Taps are ignored while navigation is locked.
        if (BFApplication.navigationLocked) return

        parentActivity.disableLiveLinearPlayer()

        val viewModel = BFApplication.getViewModelFromBundle(arguments!!)
        val toWebBrowserIntent = ConstructIntent.toWebBrowser(parentActivity, viewModel.primaryThemeColor)
        toWebBrowserIntent.launchUrl(activity!!, url)
    }

    private class NewsAdapter(private val newsCellContainerFragment: NewsCellContainerFragment) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        override fun getItemViewType(position: Int): Int {
            // View type 0 is a section header and 1 is a news row; a position past the end of the
            // list is treated as a news row.
            return if (position < newsCellContainerFragment.items.size && newsCellContainerFragment.items[position] is CellSectionHeader) {
                0
            } else {
                1
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            return when (viewType) {
                0 -> {
                    val headerView = LayoutInflater.from(parent.context).inflate(R.layout.view_holder_cell_section_header, parent, false)
                    CellSectionHeaderViewHolder(headerView)
                }
                else -> {
                    val itemView = LayoutInflater.from(parent.context).inflate(R.layout.view_holder_news, parent, false)
                    NewsViewHolder(itemView, newsCellContainerFragment)
                }
            }
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            if (holder is CellSectionHeaderViewHolder) {
                holder.header = newsCellContainerFragment.items[position] as CellSectionHeader
            }
            if (holder is NewsViewHolder) {
                val size = newsCellContainerFragment.items.size

                // When the position is out of range, the holder keeps whatever item it was last
                // bound to.
                if (position < size) {
                    val newsItem = newsCellContainerFragment.items[position]
                    holder.newsItem = newsItem as Item
                }
            }
        }

        override fun getItemCount(): Int = newsCellContainerFragment.items.size
    }

    private class CellSectionHeaderViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val headerTitle: TextView = itemView.findViewById(R.id.headerTitle)

        var header: CellSectionHeader? = null
            set(value) {
                field = value
                field?.let {
                    headerTitle.text = field?.label
                }
            }
    }

    private class NewsViewHolder(itemView: View, private val newsCellContainerFragment: NewsCellContainerFragment) : RecyclerView.ViewHolder(itemView), View.OnClickListener {
        private val newsTitle: TextView = itemView.findViewById(R.id.newsTitle)
        private val newsImage: ImageView = itemView.findViewById(R.id.newsImage)

        var newsItem: Item? = null
            set(value) {
                field = value
                field?.let {
                    newsTitle.text = field!!.title

                    var imageUri: Uri? = null
                    // The enclosure URL takes priority over the image URL; with neither, imageUri
                    // stays null.
                    if (field!!.enclosure != null) {
                        imageUri = field!!.enclosure!!.url
                    } else if (field!!.image != null) {
                        imageUri = field!!.image!!.url
                    }

                    Glide.with(itemView.context)
                        .load(imageUri)
                        .apply(RequestOptions.placeholderOf(R.drawable.default_news_background))
                        .into(newsImage)
                } ?: run {
                    // A null item clears the title and shows the default background so a reused
                    // row shows no stale content.
                    newsTitle.text = ""
                    newsImage.setImageResource(R.drawable.default_news_background)
                }
            }

        init {
            // The whole row is the tap target.
            itemView.setOnClickListener(this)
        }

        override fun onClick(v: View?) {
            newsItem?.let {
                // Items without a link do nothing on tap; for items with one, the analytics event
                // is sent before navigateToNewsUrl, so it is sent even when navigation is locked.
                newsItem?.link?.let {
                    val tappedNewsItem = BFAnalytics.Tapped.News(it)
                    BFAnalyticsEventManager.sendEvent(tappedNewsItem)

                    newsCellContainerFragment.navigateToNewsUrl(it)
                }
            }
        }
    }
}
