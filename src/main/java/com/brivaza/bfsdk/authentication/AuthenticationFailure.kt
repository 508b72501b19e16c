package com.brivaza.bfsdk.authentication

/**
 * Thrown by an IAuthentication when access is refused or cannot be decided.
 */
sealed class AuthenticationFailure : Exception() {
    object FailToLoadResponse : AuthenticationFailure()
    object UserDoesNotHaveAccessToContent : AuthenticationFailure()
    object NotLoggedIn : AuthenticationFailure()
    object FailToGetDeviceGuid : AuthenticationFailure()
    object LoginExpired : AuthenticationFailure()
    class WithAuthCode(val code: String?) : AuthenticationFailure()
}
