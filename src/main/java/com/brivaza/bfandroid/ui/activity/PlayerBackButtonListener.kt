package com.brivaza.bfandroid.ui.activity

import android.app.Activity
import android.content.pm.ActivityInfo
import android.view.View

/**
 * The back button over the player, shown only in fullscreen (landscape): leaves fullscreen by
 * asking for portrait, where the activity's own header and back button return.
 */
class PlayerBackButtonListener(private val activity: Activity) : View.OnClickListener {
    override fun onClick(view: View) {
        activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
    }
}
