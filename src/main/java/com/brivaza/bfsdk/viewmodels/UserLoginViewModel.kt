/*
 * Logs a token user in and out for a given domain and reports each outcome through a LiveData
 * status that observers watch. Login first looks for a record stored on the device for that domain
 * and asks the server, keyed by the device GUID, only when none is found; a successful reply is
 * saved for the domain and kept in memory. Logout sends the stored token to the server and clears
 * the stored record. Both network calls wrap the callback-based client API in suspending functions
 * run in viewModelScope, whose main dispatcher makes the status writes inside them happen on the
 * main thread.
 */
package com.brivaza.bfsdk.viewmodels

import android.content.Context
import android.util.Log
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.brivaza.bfsdk.SettingsManager
import com.brivaza.bfsdk.clientapi.BFClientAPI
import com.brivaza.bfsdk.clientapi.Callback
import com.brivaza.bfsdk.clientapi.request.AppAuthTokenUserRequest
import com.brivaza.bfsdk.clientapi.request.TokenUserLogOutRequest
import com.brivaza.bfsdk.clientapi.response.AppAuthTokenUserResponse
import com.brivaza.bfsdk.clientapi.response.TokenUserLogOutResponse
import com.brivaza.bfsdk.models.api.AppAuthTokenUser
import kotlinx.coroutines.launch
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine

class UserLoginViewModel(private val clientAPI: BFClientAPI, private val context: Context): ViewModel()
{
    /**
     * Set by loginTokenUser, either from storage or from a successful server reply; null until one
     * of those happens.
     */
    private var loggedInUser: AppAuthTokenUser? = null
    fun getLoggedInUser(): AppAuthTokenUser?
    {
        return loggedInUser
    }

    /**
     * Written with .value, which LiveData only allows on the main thread, so direct writes outside
     * the launched blocks need the caller to be on the main thread.
     */
    private var userLoginStatus = MutableLiveData<UserLoginStatus>()
    fun userLoginStatus(): MutableLiveData<UserLoginStatus>
    {
        return userLoginStatus
    }

    /**
     * A stored user sets LoggedIn at once; otherwise the status is set later to LoggedIn,
     * LoginResponseFail when the server answers without success, or FailedToLoginWithError when
     * the call throws.
     */
    fun loginTokenUser(domain: String)
    {
        val loggedInUser = SettingsManager.fetchLoggedInAppAuthTokenUser(context, domain)
        if(loggedInUser != null)
        {
            Log.d("UserLoginViewModel", "Searching local")
            this.loggedInUser = loggedInUser
            userLoginStatus.value = UserLoginStatus.LoggedIn
            Log.d("UserLoginViewModel", "User login found on device")
        }
        else
        {
            Log.d("UserLoginViewModel", "Fetching login from CMS")
            val deviceGuid: String = SettingsManager.getGUID(context)

            val tokenRequest = AppAuthTokenUserRequest()
            tokenRequest.deviceGuid = deviceGuid

            viewModelScope.launch {
                // An error passed to the callback's onFailure is rethrown here by
                // resumeWithException and lands in onFailure below.
                runCatching {
                    getAppAuthTokenUser(tokenRequest)

                }.onSuccess {
                    if(it.isSuccess())
                    {
                        // The user is saved under this domain, so later calls with the same domain
                        // take the local path without a request.
                        SettingsManager.saveLoggedInAppAuthTokenUser(context, it.user, domain)
                        this@UserLoginViewModel.loggedInUser = it.user
                        userLoginStatus.value = UserLoginStatus.LoggedIn
                    }
                    else
                    {
                        userLoginStatus.value = UserLoginStatus.LoginResponseFail
                    }
                    Log.d("UserLoginViewModel", "User logged in via web: ${it.isSuccess()}")
                }.onFailure {
                    userLoginStatus.value = UserLoginStatus.FailedToLoginWithError
                    Log.d("UserLoginViewModel", "User logged in via web: false-onFailure")
                }
            }
        }
    }

    /**
     * The token comes from the stored record, not from loggedInUser, so a domain with nothing
     * stored goes straight to FailedToLogOut without a request.
     */
    fun logoutTokenUser(domain: String)
    {
        val user = SettingsManager.fetchLoggedInAppAuthTokenUser(context, domain)
        if(user != null)
        {
            val logoutRequest = TokenUserLogOutRequest()
            logoutRequest.token = user.token

            // launch returns at once, so the removal at the end of this method runs before the
            // server replies and clears the stored record whatever the outcome.
            viewModelScope.launch {
                runCatching {
                    logoutAppAuthTokenUser(logoutRequest)
                }.onSuccess {
                    if(it.isSuccess())
                    {
                        userLoginStatus.value = UserLoginStatus.LoggedOut
                        SettingsManager.removeLoggedInAppAuthTokenUser(context, domain)
                    }
                    else
                    {
                        userLoginStatus.value = UserLoginStatus.FailedToLogOut
                    }
                    Log.d("UserLoginViewModel", "User logged out of CMS: ${it.isSuccess()}")
                }.onFailure {
                    userLoginStatus.value = UserLoginStatus.FailedToLogOut
                    Log.d("UserLoginViewModel", "User logged out of CMS: false")
                }
            }
        }
        else
        {
            userLoginStatus.value = UserLoginStatus.FailedToLogOut
        }

        // making sure the user login was removed from local storage
        SettingsManager.removeLoggedInAppAuthTokenUser(context, domain)
    }

    // Bridges the callback-based client API into a suspending call
    private suspend fun logoutAppAuthTokenUser(request: TokenUserLogOutRequest) =
        suspendCoroutine <TokenUserLogOutResponse> { continuation ->
            clientAPI.logOutTokenUser(request, object : Callback<TokenUserLogOutResponse> {
                // The callback must call exactly one of onResponse or onFailure, and only once. A
                // second resume of the same continuation throws IllegalStateException.
                override fun onResponse(response: TokenUserLogOutResponse) {
                    continuation.resume(response)
                }

                override fun onFailure(error: Throwable) {
                    continuation.resumeWithException(error)
                }
            })
        }

    /**
     * Same callback-to-suspend bridge as logoutAppAuthTokenUser, with the same rule that the
     * callback resumes only once.
     */
    suspend fun getAppAuthTokenUser(tokenUserRequest: AppAuthTokenUserRequest) =
        suspendCoroutine<AppAuthTokenUserResponse> { continuation ->
            clientAPI.getTokenUser(tokenUserRequest, object : Callback<AppAuthTokenUserResponse> {
                override fun onResponse(response: AppAuthTokenUserResponse) {
                    continuation.resume(response)
                }

                override fun onFailure(error: Throwable) {
                    continuation.resumeWithException(error)
                }
            })
        }

}
