/*
 * Carries only a row ID; as a data class, equal IDs compare equal.
 */
package com.brivaza.bfsdk.viewmodels

data class RowFailedToLoad(val rowID: Long)
