package com.brivaza.bfandroid.ui.fragment

import com.brivaza.bfsdk.models.api.BFBroadcast

/**
 * True for every requireLogin value other than No and Login.
 */
fun BFBroadcast.requiresPurchase(): Boolean =
    requireLogin != BFBroadcast.BFRequireLogin.No && requireLogin != BFBroadcast.BFRequireLogin.Login
