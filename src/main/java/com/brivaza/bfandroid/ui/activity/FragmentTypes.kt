package com.brivaza.bfandroid.ui.activity

/**
 * The fragment a bundle from ConstructFragmentBundle stands for, stored under "BundleFragment".
 */
enum class FragmentTypes {
    NONE,
    MENU,
    CONTENT_CONTAINER,
    EDIT_SITES,
    EDIT_NOTIFICATIONS,
    SEARCH,
    SEARCH_RESULTS,
    INFO,
    ABOUT
}
