/*
 * Builds Intents that start the app's activities and a Custom Tabs intent for web pages. Each
 * builder only fills extras under fixed keys. The receiving activity must read the same keys, and
 * the caller must start or launch the result itself. Player intents carry a
 * "PLAYER_ACTIVITY_INTENT_TYPE_KEY" of "NORMAL" or "FROM_NOTIFICATION" so PlayerActivity can tell
 * which set of extras is present.
 */
package com.brivaza.bfandroid.utils

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle

import androidx.browser.customtabs.CustomTabsIntent

import com.brivaza.bfandroid.R
import com.brivaza.bfandroid.ui.activity.DebugLoginActivity
import com.brivaza.bfandroid.ui.activity.ParentActivity
import com.brivaza.bfandroid.ui.activity.PlayerActivity
import com.brivaza.bfandroid.ui.activity.UserLoginActivity
import com.brivaza.bfcommon.Extras
import com.brivaza.bfsdk.adapters.Location
import com.brivaza.bfsdk.models.api.AppAuthLimits
import com.brivaza.bfsdk.models.api.BFBroadcast
import com.google.gson.FieldNamingPolicy
import com.google.gson.GsonBuilder

/**
 * Use this for creating Intents to Different Activities
 *
 */
class ConstructIntent {
    companion object {
        /**
         * Returns a CustomTabsIntent, not an Intent, so the caller must call launchUrl on it with
         * the page address. Pages open sliding in from the right, and on exit the animation is
         * reversed.
         */
        fun toWebBrowser(activity: Activity, toolBarColor: Int): CustomTabsIntent {
            return  CustomTabsIntent.Builder()
                .setToolbarColor(toolBarColor)
                .setShowTitle(true)
                .setStartAnimations(
                    activity,
                    R.anim.slide_in_right,
                    R.anim.slide_out_left
                )
                .setExitAnimations(
                    activity,
                    R.anim.slide_in_left,
                    R.anim.slide_out_right
                )
                .build()
        }

        /**
         * The three pane Bundles are stored under the shared Extras keys, so ParentActivity must
         * read them with those same constants.
         */
        fun toParentActivity(context: Context, leftBundle: Bundle, centerBundle: Bundle, rightBundle: Bundle) : Intent {
            return Intent( context, ParentActivity::class.java ).apply {
                putExtra(Extras.LEFT_BUNDLE, leftBundle)
                putExtra(Extras.CENTRAL_BUNDLE, centerBundle)
                putExtra(Extras.RIGHT_BUNDLE, rightBundle)
            }
        }


        fun toDebugLogin(context: Context) : Intent {
            return Intent( context, DebugLoginActivity::class.java )
        }

        /**
         * Starts UserLoginActivity with no extras, unlike toLoginForAuthentication, which targets
         * the same activity with a broadcast, audio flag and domain.
         */
        fun toLogin(context: Context) : Intent {
            return Intent( context, UserLoginActivity::class.java )
        }

        fun toLoginForAuthentication(context: Context, broadcast: BFBroadcast, audioOnly: Boolean, domain: String) : Intent {
            return Intent( context, UserLoginActivity::class.java ).apply {
                // putExtra compiles here only because BFBroadcast is Parcelable or Serializable.
                putExtra("broadcast", broadcast)
                putExtra("audioOnly", audioOnly)
                putExtra("domain", domain)
            }
        }

        fun toPlayerActivityFromNotification(context: Context, viewModelKey: String, siteId: String, broadcastId: String) : Intent {
            return Intent( context, PlayerActivity::class.java ).apply {
                // A notification supplies only the site and broadcast ids, not a full BFBroadcast,
                // hence the separate "FROM_NOTIFICATION" type.
                putExtra("site_id", siteId)
                putExtra("broadcast_id", broadcastId)
                putExtra("PLAYER_ACTIVITY_INTENT_TYPE_KEY", "FROM_NOTIFICATION")
                putExtra("ViewModelKey", viewModelKey )
            }
        }

        fun toPlayerActivity(
            context: Context,
            viewModelKey: String,
            broadcast: BFBroadcast,
            audioOnly: Boolean,
            broadcastLimit: AppAuthLimits?,
            location: Location.Info?
        ) : Intent {
            return Intent( context, PlayerActivity::class.java ).apply {
                putExtra("broadcast", broadcast)
                putExtra("audioOnly", audioOnly)
                putExtra("PLAYER_ACTIVITY_INTENT_TYPE_KEY", "NORMAL")
                putExtra("ViewModelKey", viewModelKey )
                if ( broadcastLimit != null ) {
                    // Limits are sent as a JSON string, not as an object. With
                    // LOWER_CASE_WITH_UNDERSCORES a field named maxViews would be written as
                    // max_views, so the reader must parse with the same naming policy. A null
                    // limit leaves "broadcast_limit" out.
                    val bLimit = GsonBuilder()
                        .setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
                        .create()
                        .toJson(broadcastLimit)
                    putExtra("broadcast_limit", bLimit )
                }

                if ( location != null ) {
                    // Location is sent as JSON with the same snake_case naming as the limits. A
                    // null location leaves the "location" extra absent.
                    val bLocation = GsonBuilder()
                        .setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
                        .create()
                        .toJson(location)
                    putExtra("location", bLocation )
                }

            }
        }
    }
}
