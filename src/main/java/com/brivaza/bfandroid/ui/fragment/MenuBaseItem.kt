package com.brivaza.bfandroid.ui.fragment

// Base item for the menu, holding its title.
open class MenuBaseItem(
    val title: String
)
