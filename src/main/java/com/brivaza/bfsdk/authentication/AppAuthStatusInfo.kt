/*
 * Nullable authorization flag and user from a status check.
 */
package com.brivaza.bfsdk.authentication

import com.brivaza.bfsdk.models.api.AppAuthUser

data class AppAuthStatusInfo(
        val isAuthorized : Boolean?,
        val user : AppAuthUser?
)
