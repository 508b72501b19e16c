package com.brivaza.bfandroid.ui.activity

import android.app.Activity
import android.view.View

import com.brivaza.bfcommon.BFAnalytics
import com.brivaza.bfcommon.BFAnalyticsEventManager

/**
 * The header back button: reports the tap and closes the activity.
 */
class BackButtonListener(private val activity: Activity) : View.OnClickListener {
    override fun onClick(view: View) {
        BFAnalyticsEventManager.sendEvent(BFAnalytics.Tapped.Back)
        activity.finish()
    }
}
