/*
 * Shows the sites held by the bundle's view model as a list, ordered by the search parameters'
 * sort field and direction, with favourites first and optionally filtered by title. refresh
 * rebuilds the fragment's items list, and SiteAdapter and SiteViewHolder read that list and the
 * favorites field straight from the fragment, so both must be current before notifyDataSetChanged
 * runs. Tapping the star stores or removes a favourite for the current domain. Tapping a row
 * builds a new content view model and pushes a content screen once that model reports Finished.
 */
package com.brivaza.bfandroid.ui.fragment

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView

import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView

import com.brivaza.bfandroid.R
import com.brivaza.bfandroid.utils.ConstructFragmentBundle
import com.brivaza.bfandroid.utils.parentActivity
import com.brivaza.bfcommon.BFAnalytics
import com.brivaza.bfcommon.BFAnalyticsEventManager
import com.brivaza.bfcommon.BFApplication
import com.brivaza.bfsdk.SettingsManager
import com.brivaza.bfsdk.models.api.BFSite
import com.brivaza.bfsdk.models.appconfig.BFSiteSearch
import com.brivaza.bfsdk.models.general.BFSortableEnums
import com.brivaza.bfsdk.viewmodels.ContentViewModel
import com.brivaza.bfsdk.viewmodels.ContentViewModelStatus
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions

class SiteCellContainerFragment : CellContainerFragment() {
    /**
     * Site ids favoured for the current domain. refreshFavorites replaces this list, and bind and
     * the star handler compare each site's id against it.
     */
    private var favorites = arrayListOf<Long>()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = super.onCreateView(inflater, container, savedInstanceState)
        containerRecyclerView.adapter = SiteAdapter(this, requireContext())
        refresh()
        return view
    }

    /**
     * Sorts the view model's sites list in place, so the new order stays in the view model after
     * this call. It then copies that list into items and filters it by filteredTitle.
     */
    override fun refresh() {
        isLoading(true)
        val vm = BFApplication.getViewModelFromBundle(requireArguments())
        val siteSearchParams = requireArguments().getParcelable<BFSiteSearch>("siteSearchParams")!!
        val sites = vm.sites
        refreshFavorites()
        // Clearing and notifying before the rebuild keeps the adapter from binding stale rows
        // while the list is rebuilt.
        items.clear()
        containerRecyclerView.adapter!!.notifyDataSetChanged()
        containerMessage.text = ""
        val sort = siteSearchParams.sortBy
        val dir = siteSearchParams.sortDir
        // Any sortDir other than asc sorts descending. If sortBy is neither id nor title, the
        // order from the view model is kept.
        if (dir == BFSortableEnums.SortDir.asc) {
            if (sort == BFSortableEnums.SortBy.id) {
                if (sites.size > 1)
                    sites.sortWith(compareBy<BFSite> { it.id })
            }
            if (sort == BFSortableEnums.SortBy.title) {
                if (sites.size > 1)
                    sites.sortWith(compareBy<BFSite> { it.title })
            }
        } else {
            if (sort == BFSortableEnums.SortBy.id) {
                if (sites.size > 1)
                    sites.sortWith(compareByDescending<BFSite> { it.id })
            }
            if (sort == BFSortableEnums.SortBy.title) {
                if (sites.size > 1)
                    sites.sortWith(compareByDescending<BFSite> { it.title })
            }
        }

        // Favored sites should be at the top
        if (sites.size > 1)
            // This stable sort keeps the id or title order within each group. For example, with s1
            // a favourite and s2 not, compareValues(false, true) is negative, so s1 comes first.
            // Given titles B, A, C with only C favoured and ascending title order, the result is
            // C, A, B.
            sites.sortWith(Comparator<BFSite> { s1, s2 ->
                compareValues(
                    favorites.contains(s2.id),
                    favorites.contains(s1.id)
                )
            })

        items.addAll(sites)

        // The match is a case-insensitive substring test: filter "gar" matches "Garden". items is
        // replaced with a new list instead of being changed in place, and the adapter reads it
        // through the fragment, so it sees the new list.
        if (filteredTitle.isNotEmpty()) {
            val siteItems = items.filterIsInstance<BFSite>()
            val filteredItems =
                siteItems.filter { item ->
                    item.title.toLowerCase().contains(filteredTitle.toLowerCase())
                }
            items = ArrayList(filteredItems)
        }

        if (this.items.size > 0) {
            containerMessage.text = ""
        } else {
            // This message is shown when no sites exist or none match the title filter.
            containerMessage.text = "No ${vm.labels.siteLabelPlural}"
        }

        containerRecyclerView.adapter!!.notifyDataSetChanged()
        isLoading(false)
    }

    override fun sendViewToFront() {
        super.sendViewToFront()
        BFAnalyticsEventManager.sendEvent(BFAnalytics.Shown.SiteContainer)
    }

    /**
     * Holds no data of its own. Count and rows always come from the fragment's current items list.
     */
    private class SiteAdapter(
        private val siteCellContainer: SiteCellContainerFragment,
        private val context: Context
    ) : RecyclerView.Adapter<SiteViewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SiteViewHolder {
            val v = LayoutInflater.from(parent.context).inflate(R.layout.view_holder_site, parent, false)
            return SiteViewHolder(v, siteCellContainer, context)
        }

        override fun onBindViewHolder(holder: SiteViewHolder, position: Int) {
            // Positions outside items are left unbound and are not cast to BFSite.
            if (position < siteCellContainer.items.size) {
                val site = siteCellContainer.items[position] as BFSite
                holder.bind(site, siteCellContainer.favorites)
            }
        }

        override fun getItemCount(): Int {
            return siteCellContainer.items.size
        }
    }

    private class SiteViewHolder(
        itemView: View, private val siteCellContainer: SiteCellContainerFragment, private val context: Context
    ) : RecyclerView.ViewHolder(itemView), View.OnClickListener {

        private var site: BFSite? = null
        private val siteTitle: TextView = itemView.findViewById(R.id.siteTitle)
        private val posterImage: ImageView = itemView.findViewById(R.id.posterImage)
        private val loadingIcon: FrameLayout = itemView.findViewById(R.id.loadingIcon)
        private val favoriteButton: ImageButton = itemView.findViewById(R.id.heart)
        private val wasFavoritedResourceID = R.drawable.star_filled
        private val wasNotFavoritedResourceID = R.drawable.star_unfilled

        init {
            itemView.setOnClickListener(this)
        }

        /**
         * The title, poster and star come from item. A null item only clears the title and resets
         * the poster, and the star and its listener keep their previous state.
         */
        fun bind(item: BFSite?, favorites: ArrayList<Long>) {
            site = item
            site?.let { boundSite ->
                siteTitle.text = boundSite.title
                val options = RequestOptions.placeholderOf(R.drawable.default_site_background)
                Glide.with(itemView.context).load(boundSite.mediumImage).apply(options).into(posterImage)
                isFavorite(siteCellContainer.favorites.contains(boundSite.id))
                // The listener checks the container's favorites at click time, so each tap flips
                // whatever state was last fetched by refreshFavorites.
                favoriteButton.setOnClickListener {
                    setFavorite(!siteCellContainer.favorites.contains(boundSite.id), boundSite.id)
                }
            }
                ?: run {
                    siteTitle.text = ""
                    posterImage.setImageResource(R.drawable.default_site_background)
                }
        }

        fun isLoading(value: Boolean) {
            loadingIcon.visibility = when (value) {
                true -> View.VISIBLE
                false -> View.INVISIBLE
            }
        }

        /**
         * Saves or removes the id for BFApplication.getDomain(), updates this row's star and
         * re-fetches the list. It does not call refresh, so the row keeps its place until the next
         * refresh.
         */
        private fun setFavorite(value: Boolean, id: Long) {
            if (value)
                SettingsManager.saveFavoredSite(context, id, BFApplication.getDomain())
            else
                SettingsManager.removeFavoredSite(context, id, BFApplication.getDomain())
            isFavorite(value)
            siteCellContainer.refreshFavorites()
        }

        private fun isFavorite(value: Boolean) {
            val resourceID = if (value) wasFavoritedResourceID else wasNotFavoritedResourceID
            favoriteButton.setBackgroundResource(resourceID)
        }

        /**
         * The analytics event is skipped when no site is bound, but navigation is still attempted.
         */
        override fun onClick(v: View?) {
            site?.let { site -> BFAnalyticsEventManager.sendEvent(BFAnalytics.Tapped.Site(site)) }
            siteCellContainer.navigateToSite(site, this)
        }
    }

    /**
     * Shows the row's spinner, builds a view model under a derived key and observes its status
     * before configureForSite starts loading it. Finished sets the domain from the new model and
     * pushes the content container. Any other status shows an alert built from the model's error
     * code. Both outcomes hide the spinner.
     */
    private fun navigateToSite(site: BFSite?, holder: SiteViewHolder) {
        val vm = BFApplication.getViewModelFromBundle(requireArguments())
        val vmKey = requireArguments().getString("ViewModelKey")!!

        parentActivity.disableLiveLinearPlayer()

        holder.isLoading(true)
        // For example, the key "Home" gives "HomeSearch", which the pushed content container
        // bundle also uses.
        val nextVmKey = "${vmKey}Search"
        val nextVm = ContentViewModel.build(BFApplication.getClientAPIInstance(requireContext()), requireContext(), vm.appConfig, nextVmKey)
        val bundle = ConstructFragmentBundle.forContentContainer(nextVmKey, true)
        val emptyBundle = ConstructFragmentBundle.forEmpty()

        nextVm.status.observe(this, object : Observer<ContentViewModelStatus> {
            override fun onChanged(status: ContentViewModelStatus?) {
                when (status) {
                    ContentViewModelStatus.Finished -> {
                        BFApplication.setDomainFrom(nextVm)
                        parentActivity.pushContent(emptyBundle, bundle, emptyBundle)
                        holder.isLoading(false)
                    }
                    else -> {
                        BFApplication.showAlert(parentFragmentManager, nextVm.getErrorCodeFromStatus(status!!))
                        holder.isLoading(false)
                    }
                }
            }
        })

        nextVm.configureForSite(site!!)
    }

    /**
     * Favourites are stored per domain, so this must run again after the domain changes.
     */
    private fun refreshFavorites() {
        favorites = SettingsManager.fetchFavoredSites(requireContext(), BFApplication.getDomain())
    }
}
