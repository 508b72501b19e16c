package com.brivaza.bfsdk.authentication

/**
 * Decides whether the current user may watch a broadcast. Returns a success or throws an
 * AuthenticationFailure.
 */
interface IAuthentication {
    suspend fun authenticate(): AuthenticationSuccess
}
