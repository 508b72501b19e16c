/*
 * Turns a Bundle made by ConstructFragmentBundle back into the Fragment it describes. fromBundle
 * reads the FragmentTypes value stored under "BundleFragment" and passes the Bundle to one private
 * helper per type. Each helper creates that fragment and sets the whole Bundle as its arguments,
 * so the fragment later reads its own keys, such as "ViewModelKey", from there.
 */
package com.brivaza.bfandroid.utils

import android.os.Bundle

import androidx.fragment.app.Fragment

import com.brivaza.bfandroid.ui.activity.FragmentTypes
import com.brivaza.bfandroid.ui.fragment.AboutFragment
import com.brivaza.bfandroid.ui.fragment.ContentContainerFragment
import com.brivaza.bfandroid.ui.fragment.EditNotificationsFragment
import com.brivaza.bfandroid.ui.fragment.EditSitesFragment
import com.brivaza.bfandroid.ui.fragment.InformationFragment
import com.brivaza.bfandroid.ui.fragment.MenuFragment
import com.brivaza.bfandroid.ui.fragment.SearchFragment
import com.brivaza.bfandroid.ui.fragment.SearchResultsFragment

class ConstructFragment {
    companion object {
        fun fromBundle(bundle: Bundle): Fragment {
            // as? gives null when the key is missing or holds something other than a
            // FragmentTypes, and the elvis then returns a plain Fragment instead of throwing.
            val fragmentType = bundle.getSerializable("BundleFragment") as? FragmentTypes
                ?: return Fragment()

            return when (fragmentType) {
                // NONE, which ConstructFragmentBundle.forEmpty sets, also yields a plain Fragment
                // with no arguments.
                FragmentTypes.NONE -> Fragment()
                FragmentTypes.MENU -> forMenu(bundle)
                FragmentTypes.CONTENT_CONTAINER -> forContentContainer(
                    bundle
                )
                FragmentTypes.EDIT_SITES -> forEditSites(bundle)
                FragmentTypes.EDIT_NOTIFICATIONS -> forEditNotifications(
                    bundle
                )
                FragmentTypes.SEARCH -> forSearch(bundle)
                FragmentTypes.SEARCH_RESULTS -> forSearchResults(
                    bundle
                )
                FragmentTypes.INFO -> forInfo(bundle)
                FragmentTypes.ABOUT -> forAbout(bundle)
                else -> TODO("Invalid Fragment Type")
            }
        }

        private fun forContentContainer(bundle: Bundle): Fragment {
            // The Bundle is attached unchanged, including the "BundleFragment" entry, so the key
            // names written by ConstructFragmentBundle must match the names the fragment reads.
            return ContentContainerFragment().apply {
                arguments = bundle
            }
        }

        private fun forSearch(bundle: Bundle): Fragment {
            return SearchFragment().apply {
                arguments = bundle
            }
        }

        private fun forSearchResults(bundle: Bundle): Fragment {
            return SearchResultsFragment().apply {
                arguments = bundle
            }
        }

        private fun forEditSites(
            bundle: Bundle
        ): Fragment {
            return EditSitesFragment().apply {
                arguments = bundle
            }
        }

        private fun forAbout(bundle: Bundle): Fragment {
            return AboutFragment().apply {
                arguments = bundle
            }
        }

        private fun forMenu(bundle: Bundle): Fragment {
            return MenuFragment().apply {
                arguments = bundle
            }
        }

        private fun forInfo(bundle: Bundle): Fragment {
            return InformationFragment().apply {
                arguments = bundle
            }
        }
        /**
         * Like the other helpers, it is reached only through fromBundle's when, here for
         * EDIT_NOTIFICATIONS.
         */
        private fun forEditNotifications(bundle: Bundle): Fragment {
            return EditNotificationsFragment().apply {
                arguments = bundle
            }
        }
    }
}
