/*
 * Checks whether the stored app token user for a domain may view one broadcast, using the client
 * API's status call. authenticate loads the user, builds a status request from the broadcast id
 * and the user's token, and awaits the callback-based call through authenticateBroadcastAsync. It
 * returns Authenticated with the response limit, or throws one of three AuthenticationFailure
 * errors.
 */
package com.brivaza.bfsdk.authentication

import android.content.Context

import com.brivaza.bfsdk.SettingsManager
import com.brivaza.bfsdk.clientapi.BFClientAPI
import com.brivaza.bfsdk.clientapi.Callback
import com.brivaza.bfsdk.clientapi.request.AppAuthTokenUserStatusRequest
import com.brivaza.bfsdk.clientapi.response.AppAuthTokenUserStatusResponse
import com.brivaza.bfsdk.models.api.BFBroadcast

import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine

class BroadcastTokenAuthentication(
    private val clientAPI: BFClientAPI,
    private val context: Context,
    private val domain: String,
    private val broadcast: BFBroadcast,
    private val isAudioOnly: Boolean
): IAuthentication {
    override suspend fun authenticate(): AuthenticationSuccess {
        val user = SettingsManager.fetchLoggedInAppAuthTokenUser(this.context, domain)
        val request = AppAuthTokenUserStatusRequest()
        request.broadcastId = broadcast.id.toInt()

        // With no stored user for this domain, NotLoggedIn is thrown before any network call, and
        // the request built above is discarded.
        if (user == null) {
            throw AuthenticationFailure.NotLoggedIn
        } else {
            request.token = user.token
        }

        // A failed status request is treated the same as a missing response
        val response = try {
            authenticateBroadcastAsync(request)
        } catch (throwable: Throwable) {
            null
        }

        if (response == null) {
            throw AuthenticationFailure.FailToLoadResponse
        }

        // Only an authorized response yields a result; any other response is reported as no access
        // rather than a load failure.
        return if (response.isAuthorized) {
            val authentication = Authentication(broadcast, isAudioOnly, response.limit)
            AuthenticationSuccess.Authenticated(authentication)
        } else {
            throw AuthenticationFailure.UserDoesNotHaveAccessToContent
        }
    }

    /**
     * Turns the callback into a suspend call. A null result resumes with null, which authenticate
     * reports as FailToLoadResponse. onFailure rethrows the error at this suspension point.
     */
    suspend fun authenticateBroadcastAsync(appAuthStatusTokenRequest: AppAuthTokenUserStatusRequest):
            AppAuthTokenUserStatusResponse? = suspendCoroutine { cont ->
        clientAPI.appAuthTokenUserStatus(appAuthStatusTokenRequest, object : Callback<AppAuthTokenUserStatusResponse> {
            override fun onResponse(result: AppAuthTokenUserStatusResponse?) {
                cont.resume(result)
            }

            override fun onFailure(error: Throwable) {
                cont.resumeWithException(error)
            }
        })
    }
}
