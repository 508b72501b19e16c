/*
 * Builds the argument Bundles that ConstructFragment.fromBundle turns into fragments. Each builder
 * writes the values one fragment needs, then stores the matching FragmentTypes under
 * "BundleFragment", which is the value fromBundle switches on. Most builders also store a
 * "ViewModelKey" string. forInfo and forEmpty do not. Key strings are literals repeated across
 * builders, so a renamed key must also change wherever the fragments read it.
 */
package com.brivaza.bfandroid.utils

import android.os.Bundle

import com.brivaza.bfandroid.ui.activity.FragmentTypes
import com.brivaza.bfsdk.models.appconfig.BFAbout
import com.brivaza.bfsdk.models.appconfig.BFEditSites
import com.brivaza.bfsdk.models.appconfig.BFSearch

/**
 * Use this for creating Bundles for specific Fragments
 *
 */
class ConstructFragmentBundle {
    companion object {
        /**
         * The menu needs only the view-model key and its type tag.
         */
        fun forMenu(viewModelKey: String): Bundle {
            return Bundle().apply {
                putString("ViewModelKey", viewModelKey)
                putSerializable("BundleFragment", FragmentTypes.MENU)
            }
        }

        /**
         * The flag is stored under "isBackButtonVisible", so the fragment must read it with
         * exactly that spelling.
         */
        fun forContentContainer(viewModelKey: String, isBackButtonVisible: Boolean): Bundle {
            return Bundle().apply {
                putBoolean("isBackButtonVisible", isBackButtonVisible)
                putString("ViewModelKey", viewModelKey)
                putSerializable("BundleFragment", FragmentTypes.CONTENT_CONTAINER)
            }
        }

        /**
         * Carries only the NONE tag, so fromBundle returns a blank Fragment for it.
         */
        fun forEmpty(): Bundle {
            return Bundle().apply {
                putSerializable("BundleFragment", FragmentTypes.NONE)
            }
        }

        fun forSearch(search: BFSearch, viewModelKey: String): Bundle {
            return Bundle().apply {
                // putParcelable accepts BFSearch only because it is Parcelable, and the fragment
                // reads it back under "search".
                putParcelable("search", search)
                putString("ViewModelKey", viewModelKey)
                putSerializable("BundleFragment", FragmentTypes.SEARCH)
            }
        }

        fun forSearchResults(
            searchedTitle: String,
            selectedSearchType: Int,
            searchedSectionId: Long,
            searchedAfterDate: Long?,
            searchedBeforeDate: Long?,
            viewModelKey: String
        ): Bundle {
            return Bundle().apply {
                // The search type goes under "searchType", not under the parameter name
                // "selectedSearchType".
                putInt("searchType", selectedSearchType)
                putString("searchedTitle", searchedTitle)
                putLong("searchedSectionId", searchedSectionId)
                // A null date leaves its key out entirely. A reader calling getLong without
                // containsKey would get 0 instead of "no date".
                if (searchedAfterDate != null) {
                    putLong("searchedAfterDate", searchedAfterDate)
                }
                if (searchedBeforeDate != null) {
                    putLong("searchedBeforeDate", searchedBeforeDate)
                }
                // The tag is written last, like every builder here; the order of puts does not
                // matter because Bundle keys are independent.
                putString("ViewModelKey", viewModelKey)
                putSerializable("BundleFragment", FragmentTypes.SEARCH_RESULTS)
            }
        }

        fun forInfo(title: String?, description: String?): Bundle {
            return Bundle().apply {
                // A null title or description is left out, and Bundle.getString then returns null
                // for that key, so the reader still sees null.
                if (title != null) {
                    putString("title", title)
                }
                if (description != null) {
                    putString("description", description)
                }
                // No "ViewModelKey" is stored here, so the info fragment cannot rely on one.
                putSerializable("BundleFragment", FragmentTypes.INFO)
            }
        }

        /**
         * Use this for the Edit Notifications Fragment
         *
         * @param viewModelKey
         * @return Bundle
         */
        fun forEditNotification(viewModelKey: String): Bundle {
            // The method is named in the singular, but the tag is EDIT_NOTIFICATIONS, which
            // fromBundle maps to EditNotificationsFragment.
            return Bundle().apply {
                putString("ViewModelKey", viewModelKey)
                putSerializable("BundleFragment", FragmentTypes.EDIT_NOTIFICATIONS)
            }
        }

        fun forEditSites(viewModelKey: String, editSiteSetting: BFEditSites): Bundle {
            return Bundle().apply {
                // The settings object goes in under "editSites" as a Parcelable, beside the key
                // and the EDIT_SITES tag.
                putParcelable("editSites", editSiteSetting)
                putString("ViewModelKey", viewModelKey)
                putSerializable("BundleFragment", FragmentTypes.EDIT_SITES)
            }
        }

        fun forAbout(viewModelKey: String, aboutSetting: BFAbout): Bundle {
            return Bundle().apply {
                // The settings object goes in under "about", and the ABOUT tag sends the Bundle to
                // AboutFragment.
                putParcelable("about", aboutSetting)
                putString("ViewModelKey", viewModelKey)
                putSerializable("BundleFragment", FragmentTypes.ABOUT)
            }
        }

    }
}
