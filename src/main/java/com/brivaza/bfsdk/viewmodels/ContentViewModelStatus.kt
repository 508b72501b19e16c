/*
 * Outcome a ContentViewModel reports once configuring ends: success, or which load failed.
 */
package com.brivaza.bfsdk.viewmodels

enum class ContentViewModelStatus {
    Finished,
    FailedToGetSites,
    FailedToGetSections
}
