package com.brivaza.bfsdk.viewmodels

import android.content.Context

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import com.brivaza.bfsdk.clientapi.BFClientAPI

/**
 * Builds a BroadcastAccessViewModel from the client API, context and domain it holds, whatever
 * class is asked for. The cast is unchecked, so the result is not verified against modelClass
 * here.
 */
class BroadcastAccessViewModelFactory(
    private val clientAPI: BFClientAPI,
    private val context: Context,
    private val domain: String
) : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        return BroadcastAccessViewModel(clientAPI, context, domain) as T
    }
}
