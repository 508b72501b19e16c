/*
 * Builds title comparators for sites and sections, so "apple" sorts before "Banana" regardless of
 * case.
 */
package com.brivaza.bfandroid.ui.fragment

import com.brivaza.bfsdk.models.api.BFSection
import com.brivaza.bfsdk.models.api.BFSite

/**
 * The lists are shown by title, ignoring case.
 */
fun sitesComparator(): Comparator<BFSite> = compareBy(String.CASE_INSENSITIVE_ORDER) { it.title }

fun sectionsComparator(): Comparator<BFSection> = compareBy(String.CASE_INSENSITIVE_ORDER) { it.title }

/**
 * Orders the same way as sitesComparator.
 */
fun editSitesComparator(): Comparator<BFSite> = compareBy(String.CASE_INSENSITIVE_ORDER) { it.title }
