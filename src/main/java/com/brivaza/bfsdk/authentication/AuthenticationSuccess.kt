/*
 * What IAuthentication.authenticate returns: either no check was needed, or access was granted.
 */
package com.brivaza.bfsdk.authentication

sealed class AuthenticationSuccess {
    object AuthenticationNotRequired : AuthenticationSuccess()
    class Authenticated(val auth: Authentication) : AuthenticationSuccess()
}
