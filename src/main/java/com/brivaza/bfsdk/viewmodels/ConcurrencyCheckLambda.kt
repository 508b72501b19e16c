package com.brivaza.bfsdk.viewmodels

import android.content.Context

import com.brivaza.bfsdk.BFAlertCode
import com.brivaza.bfsdk.adapters.HTTPClient
import com.brivaza.bfsdk.models.api.AppAuthLimits
import com.google.gson.FieldNamingPolicy
import com.google.gson.GsonBuilder

import org.json.JSONException
import org.json.JSONObject

/**
 * Asks the account's concurrency endpoint whether this player may start. limits gives the
 * endpoint, purchaseDetails (which carries the device GUID as player fingerprint) is the request
 * body. Ends in exactly one of viewModel.checkAccessAfter(Concurrency) or viewModel.setAccessError,
 * called on the main thread where HTTPClient delivers its callbacks. A refusal, an error status, a
 * transport failure or an unreadable reply all count as over the limit.
 */
class ConcurrencyCheckLambda(
    private val limits: AppAuthLimits,
    private val purchaseDetails: AppAuthLimits,
    private val context: Context,
    private val viewModel: BroadcastAccessViewModel
) {
    fun startConcurrencyCheck() {
        val gson = GsonBuilder()
            .setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
            .create()
        val request = HTTPClient.Request(limits.concurrencyUrl).apply {
            method = 1
            body = gson.toJson(purchaseDetails)
        }

        HTTPClient(context).send(request, object : HTTPClient.Callback() {
            override fun onSuccess(response: HTTPClient.Response) {
                val allowed = try {
                    JSONObject(response.body).getBoolean("allowed")
                } catch (e: JSONException) {
                    false
                }

                if (allowed) {
                    viewModel.checkAccessAfter(AccessChecks.Concurrency)
                } else {
                    viewModel.setAccessError(BroadcastAccessError.PresentAlert(BFAlertCode.tooManyUsersOnAccount))
                }
            }

            override fun onError(error: HTTPClient.Error) {
                viewModel.setAccessError(BroadcastAccessError.PresentAlert(BFAlertCode.tooManyUsersOnAccount))
            }
        })
    }
}
