/*
 * Menu row that carries either a link to open or a setting to show.
 */
package com.brivaza.bfandroid.ui.fragment

import android.net.Uri

import com.brivaza.bfsdk.models.appconfig.BFSetting

internal class MenuItem(title: String, val link: Uri?, val setting: BFSetting?) : MenuBaseItem(title)
