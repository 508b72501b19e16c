/*
 * Login and logout states, plus the failure cases the enum keeps apart.
 */
package com.brivaza.bfsdk.viewmodels

enum class UserLoginStatus {
    LoggedIn,
    LoggedOut,
    FailedToLogin,
    FailedToLoginWithError,
    FailedToLogOut,
    LoginResponseFail
}
