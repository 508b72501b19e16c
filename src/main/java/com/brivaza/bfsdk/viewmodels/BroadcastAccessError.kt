package com.brivaza.bfsdk.viewmodels

import com.brivaza.bfsdk.BFAlertCode
import com.brivaza.bfsdk.models.api.BFBroadcast

/**
 * Closed set of access outcomes: an alert, an alert with a message, a nullable auth code with its
 * broadcast, or one purchaser object; a when over them needs no else branch.
 */
sealed class BroadcastAccessError {
    data class PresentAlert(val code: BFAlertCode) : BroadcastAccessError()
    data class PresentAlertWithCustomMessage(val code: BFAlertCode, val message: String) : BroadcastAccessError()
    data class FailWithAuthCode(val code: String?, val broadcast: BFBroadcast) : BroadcastAccessError()
    object PresentAccessPassPurchaser : BroadcastAccessError()
}
