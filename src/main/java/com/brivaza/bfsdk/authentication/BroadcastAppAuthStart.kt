/*
 * Asks the client API to authorize the device for a broadcast by sending its GUID and the
 * logged-in user for the domain. The callback-based client call is wrapped in a coroutine. An
 * authorized response yields an Authentication carrying the response's limit. Otherwise the
 * outcome is thrown: FailToLoadResponse when the call fails and WithAuthCode when the server
 * declines.
 */
package com.brivaza.bfsdk.authentication

import android.content.Context

import com.brivaza.bfsdk.SettingsManager
import com.brivaza.bfsdk.clientapi.BFClientAPI
import com.brivaza.bfsdk.clientapi.Callback
import com.brivaza.bfsdk.clientapi.request.AppAuthStartRequest
import com.brivaza.bfsdk.clientapi.response.AppAuthStartResponse
import com.brivaza.bfsdk.models.api.BFBroadcast

import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine

class BroadcastAppAuthStart(
        private val clientAPI: BFClientAPI,
        private val context: Context,
        private val domain: String,
        private val broadcast: BFBroadcast
) : IAuthentication {

    override suspend fun authenticate(): AuthenticationSuccess {
        val request = AppAuthStartRequest().apply {
            broadcastId = broadcast.id
            deviceGuid = SettingsManager.getGUID(context)
            users = arrayListOf(SettingsManager.fetchLoggedInAppAuthUser(context, domain))
        }

        // Every throwable, including the client's own error, is replaced by FailToLoadResponse, so
        // the original cause is not passed on.
        val response = try {
            attemptAuthorizationAsync(request)
        } catch (e: Throwable) {
            throw AuthenticationFailure.FailToLoadResponse
        }

        if (response.isAuthorized) {
            val authentication = Authentication(broadcast, false, response.limit)
            return AuthenticationSuccess.Authenticated(authentication)
        }

        // A declined request is signalled by throwing, and the caller receives the server's code.
        throw AuthenticationFailure.WithAuthCode(response.code)
    }

    /**
     * Suspends until the client fires one of the two callbacks. The continuation may be resumed
     * only once, so a second callback would throw IllegalStateException.
     */
    private suspend fun attemptAuthorizationAsync(request: AppAuthStartRequest): AppAuthStartResponse = suspendCoroutine {
        cont -> clientAPI.appAuthStart(request, object : Callback<AppAuthStartResponse> {
            override fun onResponse(response: AppAuthStartResponse) {
                cont.resume(response)
            }

            override fun onFailure(t: Throwable) {
                cont.resumeWithException(t)
            }
        })
    }
}
