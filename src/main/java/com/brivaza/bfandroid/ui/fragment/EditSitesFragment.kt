/*
 * Lets the user mark sites as favorites: tapping a row adds or removes that site's id in the
 * favored-site list that SettingsManager stores for the current domain. onCreateView reads the
 * BFEditSites argument and the view model named by "ViewModelKey", styles the header, sorts the
 * sites and binds them to a ListView. The click listener and the adapter each read the stored
 * favorites again rather than sharing a copy. After each save the adapter is notified, so getView
 * redraws the check icons from the new state.
 */
package com.brivaza.bfandroid.ui.fragment

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.BaseAdapter
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.brivaza.bfandroid.R
import com.brivaza.bfandroid.utils.parentActivity
import com.brivaza.bfcommon.BFApplication
import com.brivaza.bfsdk.SettingsManager
import com.brivaza.bfsdk.models.api.BFSite
import com.brivaza.bfsdk.models.appconfig.BFEditSites
import com.brivaza.bfsdk.viewmodels.ContentViewModel
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions

class EditSitesFragment : Fragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // requireArguments and !! make a missing "editSites" argument throw instead of producing a
        // view.
        val editSitesData = requireArguments().getParcelable<BFEditSites>("editSites")!!
        val view = inflater.inflate(R.layout.fragment_edit_sites, container, false)

        // If the key is absent or no view model is found, the bare inflated layout is returned
        // with no header styling and no adapter.
        arguments?.getString("ViewModelKey")?.let { viewModelKey ->
            BFApplication.getViewModelFromKey(viewModelKey)?.let { viewModel ->
                configureHeader(view, viewModel, editSitesData)

                val sites = configureSites(viewModel)
                configureListViewWith(sites, view)
            }
        }

        return view
    }

    private fun configureSites(viewModel: ContentViewModel): ArrayList<BFSite>{
        // The sorted copy is the single list shared by the adapter and the click listener, so a
        // row position means the same site in both.
        return ArrayList(viewModel.sites.sortedWith(editSitesComparator()))
    }

    private fun configureHeader(view: View, viewModel: ContentViewModel, editSites: BFEditSites){
        // the statusBar is behind the status bar
        val statusBar = view.findViewById<View>(R.id.statusBar)
        statusBar.setBackgroundColor(viewModel.primaryThemeColor)

        val params: ViewGroup.LayoutParams = statusBar.layoutParams
        // The strip takes the system status bar height so the header content starts below it.
        params.height = BFApplication.getStatusBarHeight(BFApplication.applicationContext().resources)

        val header = view.findViewById<LinearLayout>(R.id.header)
        header.setBackgroundColor(viewModel.primaryThemeColor)


        val headerTitle = view.findViewById<TextView>(R.id.headerTitle)
        headerTitle.text = editSites.title

        val backButton = view.findViewById<ImageButton>(R.id.backButton)
        backButton.setOnClickListener {
            // While BFApplication.navigationLocked is true, taps on the back and info buttons do
            // nothing.
            if (BFApplication.navigationLocked){ return@setOnClickListener }
            parentActivity.popContent()
        }

        parentActivity.lockLeftDrawerSwipe()

        val infoButton = view.findViewById<ImageButton>(R.id.infoButton)
        infoButton.setOnClickListener {
            if (BFApplication.navigationLocked){ return@setOnClickListener }
            parentActivity.toggleRightDrawer()
        }
    }

    private fun configureListViewWith(sites: ArrayList<BFSite>, view: View){
        val listView = view.findViewById<ListView>(R.id.editSitesListView)

        listView.adapter = EditSitesAdapter(requireContext(), requireActivity(), sites)

        // position indexes straight into sites, matching the adapter's getItem order.
        listView.onItemClickListener = AdapterView.OnItemClickListener { parent, view, position, id ->
            val selectedSite = sites[position]

            // Here we fetch user preferences from BFSDK
            val favoredSites = SettingsManager.fetchFavoredSites(requireContext(), BFApplication.getDomain())

            if (favoredSites.contains(selectedSite.id)){
                // Every copy of the id is removed, so duplicates are cleared in one tap; for
                // example [3, 7, 3] with id 3 becomes [7].
                favoredSites.removeAll(favoredSites.filter { it == selectedSite.id })
            }else{
                favoredSites.add(selectedSite.id)
            }

            // Saving must come before the refresh below, because getView reads favorites back from
            // SettingsManager, not from this list.
            SettingsManager.saveFavoredSites(requireContext(), favoredSites, BFApplication.getDomain())

            // Refresh the list so the check icons reflect the change
            (listView.adapter as EditSitesAdapter).notifyDataSetChanged()
        }
    }

    private class EditSitesAdapter(private val context: Context, val activity: FragmentActivity, val sites: ArrayList<BFSite>): BaseAdapter(){
        override fun getCount(): Int {
            return sites.size
        }

        override fun getItem(position: Int): Any {
            return sites[position]
        }

        override fun getItemId(position: Int): Long {
            // Row ids are just positions and change whenever the sort order changes.
            return position.toLong()
        }

        override fun getView(position: Int, recycled: View?, parent: ViewGroup?): View {
            val site = sites[position]

            var view = recycled
            // A recycled row still shows the previous site, so the image, title and check icon
            // below are all set on every call.
            if (view == null) {
                view = activity.layoutInflater.inflate(R.layout.view_holder_favorite_site, null)
            }

            val siteIcon = view?.findViewById<ImageView>(R.id.siteIcon)
            // Glide shows default_site_background until largeImage has loaded into siteIcon.
            Glide.with(view!!)
                .load(site.largeImage)
                .apply(RequestOptions.placeholderOf(R.drawable.default_site_background))
                .into(siteIcon!!)

            val siteTitle = view.findViewById<TextView>(R.id.siteTitle)
            siteTitle.text = site.title

            // This will be true (visible) when the current site was selected as a favored item
            val checkIcon = view.findViewById<ImageView>(R.id.checkIcon)

            // Here we fetch user preferences from BFSDK
            val favoredSites = SettingsManager.fetchFavoredSites(context, BFApplication.getDomain())

            if (favoredSites.contains(site.id)){
                checkIcon.visibility = View.VISIBLE
            }else{
                // INVISIBLE rather than GONE keeps the icon's space, so the row layout does not
                // shift when a site is toggled.
                checkIcon.visibility = View.INVISIBLE
            }

            return view
        }
    }
}
