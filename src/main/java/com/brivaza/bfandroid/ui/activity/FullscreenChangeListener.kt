package com.brivaza.bfandroid.ui.activity

import android.app.Activity
import android.content.pm.ActivityInfo
import android.view.Surface

import com.brivaza.bfsdk.player.FullscreenListener

/**
 * Toggles orientation when the player's fullscreen control is tapped: at rotation 0 or 180
 * landscape is requested, otherwise portrait. The activity's onConfigurationChanged then lays the
 * screen out for the new orientation.
 */
class FullscreenChangeListener(private val activity: Activity) : FullscreenListener {
    override fun onFullscreen() {
        val rotation = activity.windowManager.defaultDisplay.rotation

        if (rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_180) {
            activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
        } else {
            activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }
    }
}
