/*
 * Shows a dialog asking the user to rate the app, and decides when to show it using a counter and
 * the last-prompted version, both kept in one private SharedPreferences file. Callers bump the
 * counter through incrementAppReviewProcessCount. The new count is saved first, and then three
 * checks are made: the count is over the threshold, the stored version is absent or older than
 * this build, and enough time has passed. When all three pass, the dialog is shown, and the
 * current version is stored while the count is reset. The dialog's buttons open the store listing
 * or pass the user's choice on, and then dismiss.
 */
package com.brivaza.bfandroid.ui.fragment

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.net.Uri
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import com.brivaza.bfandroid.BuildConfig
import com.brivaza.bfandroid.R
import com.brivaza.bfcommon.Version

class RateItDialogFragment : DialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val builder = AlertDialog.Builder(activity!!)
            .setTitle(R.string.rate_title)
            .setMessage(R.string.rate_message)
            .setPositiveButton(R.string.rate_positive) { dialog, id ->
                // Launch Play Store
                activity?.let {
                    // The market scheme URI is built from the host activity's package name, and
                    // this step is skipped if the fragment is no longer attached.
                    val uri = Uri.parse("market://details?id=" + it.packageName)
                    val goToMarketIntent = Intent(Intent.ACTION_VIEW, uri)
                    startActivity(goToMarketIntent)
                }
                userGavePositiveRating()
                dismiss()
            }
            .setNeutralButton(R.string.rate_remind_later) { dialog, id ->
                userSaidNotNow()
                dismiss()
            }
            .setNegativeButton(R.string.rate_never) { dialog, id ->
                userGaveNegativeRating()
                dismiss()
            }
        return builder.create()
    }

    companion object {

        private const val PREF_NAME = "APP_RATER"
        private const val APP_REVIEW_PROCESS_COUNT_KEY = "appReviewProcessCountKey"
        private const val LAST_REVIEWED_VERSION_KEY = "lastReviewVersion"

        /**
         * The comparison is strict, so with a threshold of 5 the prompt becomes eligible only once
         * the stored count reaches 6.
         */
        private val appReviewProcessMaxCount: Int
            get() = 5

        fun incrementAppReviewProcessCount(context: Context, fragmentManager: FragmentManager) {
            val sharedPreferences = getSharedPreferences(context)
            val editor = sharedPreferences.edit()
            // A missing key reads as 0, so the first call stores 1.
            editor.putInt(APP_REVIEW_PROCESS_COUNT_KEY, appReviewProcessCount(sharedPreferences) + 1)
            editor.apply()

            // apply() updates the in-memory preferences at once, so the check below already sees
            // the incremented count.
            if (shouldRequestAppRating(context)) {
                requestAppRating(context, fragmentManager)
            }

            TODO("incrementAppReviewProcessCount need to implement and then test hasEnoughTimeElapsedSinceLastReview")
        }

        /**
         * This only stages the write on the caller's editor; the caller must apply or commit it.
         */
        fun resetReviewProcessCount(edit: SharedPreferences.Editor) {
            edit.putInt(APP_REVIEW_PROCESS_COUNT_KEY, 0)
        }

        fun userSaidNotNow() {
            TODO("userSaidNotNow")
        }

        fun userGavePositiveRating() {
            TODO("userGavePositiveRating")
        }

        fun userGaveNegativeRating() {
            TODO("userGaveNegativeRating")
        }

        private fun hasEnoughTimeElapsedSinceLastReview(): Boolean {
            TODO("hasEnoughTimeElapsedSinceLastReview")
        }

        private fun requestAppRating(context: Context, fragmentManager: FragmentManager) {
            with(RateItDialogFragment()) {
                show(fragmentManager, null)
            }
            // Recording the prompt resets the count, so another six increments are needed before
            // the next prompt.
            userWasPromptedForReview(context)
        }

        private fun shouldRequestAppRating(context: Context): Boolean {
            val sharedPreferences = getSharedPreferences(context)

            // The && chain short-circuits, so the time check runs only when the count and version
            // checks both pass.
            return meetsAppProcessCount(sharedPreferences) &&
                    wasLastReviewPreviousVersion(sharedPreferences) &&
                    hasEnoughTimeElapsedSinceLastReview()
        }


        private fun userWasPromptedForReview(context: Context) {
            val edit = getSharedPreferences(context).edit().apply {
                // The current build's version code is stored as a version name, and
                // wasLastReviewPreviousVersion reads it back.
                putString(LAST_REVIEWED_VERSION_KEY, Version.convertVersionCodeToName(BuildConfig.VERSION_CODE))
                resetReviewProcessCount(this)
            }
            edit.apply()
        }

        private fun appReviewProcessCount(sharedPreferences: SharedPreferences): Int {
            return sharedPreferences.getInt(APP_REVIEW_PROCESS_COUNT_KEY, 0)
        }

        private fun meetsAppProcessCount(sharedPreferences: SharedPreferences): Boolean {
            return appReviewProcessCount(sharedPreferences) > appReviewProcessMaxCount
        }

        private fun wasLastReviewPreviousVersion(sharedPreferences: SharedPreferences): Boolean {
            val lastReviewedVersionName: String? = sharedPreferences.getString(LAST_REVIEWED_VERSION_KEY, null)
            // A null value means the user was never prompted, which counts as eligible; otherwise
            // the stored name is compared with the current build's version.
            return lastReviewedVersionName == null || Version(lastReviewedVersionName) < Version(BuildConfig.VERSION_CODE)
        }

        private fun getSharedPreferences(context: Context): SharedPreferences {
            // Every helper uses this same private file, so the count and the last version always
            // sit together.
            return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
        }
    }
}
