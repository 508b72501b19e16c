/*
 * Builds a BroadcastViewModel around the given client API on every create call, whatever
 * modelClass asks for; the cast to T is unchecked.
 */
package com.brivaza.bfsdk.viewmodels

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import com.brivaza.bfsdk.clientapi.BFClientAPI

class BroadcastViewModelFactory(private val clientAPI: BFClientAPI) : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        return BroadcastViewModel(clientAPI) as T
    }
}
