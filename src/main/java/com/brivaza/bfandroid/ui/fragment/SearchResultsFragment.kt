/*
 * Builds the search results screen. Search criteria and a view-model key are read from the
 * arguments, and the header is coloured from the shared ContentViewModel. The model is then told
 * to configure itself for a site or broadcast search. An observer registered beforehand waits for
 * the model's status: Finished creates a site or broadcast cell container from the first layout
 * row, gives it the filters and adds it to rowContainer, and any other status shows an error
 * alert.
 */
package com.brivaza.bfandroid.ui.fragment

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import com.brivaza.bfandroid.R
import com.brivaza.bfandroid.utils.parentActivity
import com.brivaza.bfcommon.BFApplication
import com.brivaza.bfsdk.viewmodels.ContentViewModel
import com.brivaza.bfsdk.viewmodels.ContentViewModelStatus
import java.util.Date

class SearchResultsFragment: Fragment() {
    /**
     * 0 is the sentinel for "no date filter", so an epoch-zero date can never be applied as a
     * filter.
     */
    private var defaultDate = 0L

    @SuppressLint("ClickableViewAccessibility")
    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {

        val searchTypeFlag = arguments?.getInt("searchType", 0)
        val searchedTitle = requireArguments().getString("searchedTitle")!!
        val searchedSectionId = requireArguments().getLong("searchedSectionId", 0L)
        // Both a missing key and missing arguments give 0, which is the unset sentinel.
        val searchedAfterDate = arguments?.getLong("searchedAfterDate", 0) ?: defaultDate
        val searchedBeforeDate = arguments?.getLong("searchedBeforeDate", 0) ?: defaultDate

        val view =  inflater.inflate(R.layout.fragment_search_results, container, false)

        val viewModelKey = requireArguments().getString("ViewModelKey")!!
        // The model comes from the application's key registry, and the same key is passed to the
        // child container so it resolves the same instance.
        val viewModel: ContentViewModel = BFApplication.getViewModelFromKey(viewModelKey)!!

        view.findViewById<View>(R.id.statusBar).setBackgroundColor(viewModel.primaryThemeColor)
        // The placeholder view is sized to the system status bar height, so the header sits below
        // the bar.
        view.findViewById<View>(R.id.statusBar).layoutParams.height = BFApplication.getStatusBarHeight(BFApplication.applicationContext().resources)
        view.findViewById<View>(R.id.header).setBackgroundColor(viewModel.primaryThemeColor)
        view.findViewById<View>(R.id.backButton).setOnClickListener {
            // Back presses are ignored while navigation is locked.
            if (BFApplication.navigationLocked) return@setOnClickListener
            parentActivity.popContent()
        }
        // Side-drawer swipes stay locked while the search results are on screen.
        parentActivity.lockLeftDrawerSwipe()
        parentActivity.lockRightDrawerSwipe()
        view.findViewById<View>(R.id.rowContainer).setBackgroundColor(viewModel.secondaryThemeColor)

        viewModel.status.observe(viewLifecycleOwner, Observer { status ->
            when (status) {
                ContentViewModelStatus.Finished -> {
                    var fragment: CellContainerFragment
                    val args = Bundle()
                    // A flag of 0 selects a broadcast container; any other value selects a site
                    // container.
                    if (searchTypeFlag != 0) {
                        // Throws if rows is empty.
                        val row = viewModel.layout.rows[0]
                        val rowSiteSearchParams = row.siteSearchParams
                        args.putParcelable("siteSearchParams", rowSiteSearchParams)
                        args.putString("ViewModelKey", viewModelKey)

                        fragment = SiteCellContainerFragment()
                        fragment.arguments = args
                    } else {
                        val row = viewModel.layout.rows[0]
                        val rowBroadcastSearchParams = row.broadcastSearchParams

                        args.putParcelable("broadcastSearchParams", rowBroadcastSearchParams)
                        args.putString("ViewModelKey", viewModelKey)

                        fragment = BroadcastCellContainerFragment()
                        fragment.arguments = args
                    }

                    fragment.filteredTitle = searchedTitle
                    fragment.filteredSectionId = searchedSectionId
                    // Date filters are set only when a real timestamp was passed, which leaves the
                    // container's own default otherwise.
                    if (searchedAfterDate != defaultDate) {
                        fragment.filteredAfterDate = Date(searchedAfterDate);
                    }
                    if (searchedBeforeDate != defaultDate) {
                        fragment.filteredBeforeDate = Date(searchedBeforeDate);
                    }

                    // commitNow adds the container synchronously within the observer callback.
                    childFragmentManager.beginTransaction()
                            .add(R.id.rowContainer, fragment)
                            .commitNow()
                }
                else -> BFApplication.showAlert(parentFragmentManager, viewModel.getErrorCodeFromStatus(status))
            }
        })

        // Search type 1 is a site search
        var isSearchTypeSite:Boolean = false;
        if (searchTypeFlag == 1)
        {
            isSearchTypeSite = true;
        }
        // The model is configured only after the observer is registered, so the observer picks up
        // the status that follows.
        viewModel.configureForSearch(isSearchTypeSite)

        return view
    }
}
