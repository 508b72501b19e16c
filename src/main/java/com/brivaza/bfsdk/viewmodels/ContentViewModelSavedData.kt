package com.brivaza.bfsdk.viewmodels

import com.brivaza.bfsdk.models.api.BFSection
import com.brivaza.bfsdk.models.api.BFSite
import com.brivaza.bfsdk.models.appconfig.BFAppConfig
import com.brivaza.bfsdk.models.appconfig.BFLayout

/**
 * What SettingsManager stores for a ContentViewModel under its key, and what the view model is
 * rebuilt from.
 */
data class ContentViewModelSavedData(
    val appConfig: BFAppConfig,
    val sites: ArrayList<BFSite>,
    val sections: ArrayList<BFSection>,
    val layout: BFLayout,
    val key: String
)
