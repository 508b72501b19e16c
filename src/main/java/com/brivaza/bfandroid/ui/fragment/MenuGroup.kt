/*
 * Header row of the menu list that holds the items shown beneath it.
 */
package com.brivaza.bfandroid.ui.fragment

internal class MenuGroup(title: String, val items: ArrayList<MenuItem>) : MenuBaseItem(title)
