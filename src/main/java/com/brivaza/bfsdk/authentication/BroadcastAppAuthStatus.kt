/*
 * Sends an auth code to the client's status call and returns the response's authorized flag and
 * user. A failed call is reported as FailToLoadResponse.
 */
package com.brivaza.bfsdk.authentication

import com.brivaza.bfsdk.clientapi.BFClientAPI
import com.brivaza.bfsdk.clientapi.Callback
import com.brivaza.bfsdk.clientapi.request.AppAuthStatusRequest
import com.brivaza.bfsdk.clientapi.response.AppAuthStatusResponse

import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine

class BroadcastAppAuthStatus(
        private val clientAPI: BFClientAPI,
        private val authCode: String
) {
    suspend fun verify(): AppAuthStatusInfo {
        val request = AppAuthStatusRequest().apply {
            code = authCode
        }

        val response = try {
            checkAuthorizationStatusAsync(request)
        } catch (e: Throwable) { null }

        return if (response != null) {
            // Both values are passed through unchanged and may be null.
            AppAuthStatusInfo(response.isAuthorized, response.user)
        } else {
            throw AuthenticationFailure.FailToLoadResponse
        }
    }

    /**
     * Public, so a caller using it directly gets the client's raw exception instead of
     * FailToLoadResponse.
     */
    suspend fun checkAuthorizationStatusAsync(appAuthStatusRequest: AppAuthStatusRequest): AppAuthStatusResponse =
            suspendCoroutine {
                cont -> clientAPI.appAuthStatus(appAuthStatusRequest, object : Callback<AppAuthStatusResponse> {
            override fun onResponse(response: AppAuthStatusResponse) {
                cont.resume(response)
            }

            override fun onFailure(t: Throwable) {
                cont.resumeWithException(t)
            }
        })
    }

}
