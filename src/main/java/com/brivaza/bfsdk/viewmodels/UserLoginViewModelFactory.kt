/*
 * Builds a UserLoginViewModel from the client API and context on every create call, whatever
 * modelClass asks for; the cast to T is unchecked.
 */
package com.brivaza.bfsdk.viewmodels

import android.content.Context

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import com.brivaza.bfsdk.clientapi.BFClientAPI

class UserLoginViewModelFactory(
    private val clientAPI: BFClientAPI,
    private val context: Context
) : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        return UserLoginViewModel(clientAPI, context) as T
    }
}
