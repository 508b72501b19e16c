/*
 * Holds one label for a full-width header row in the cell grid.
 */
package com.brivaza.bfandroid.ui.fragment

class CellSectionHeader(val label: String)
