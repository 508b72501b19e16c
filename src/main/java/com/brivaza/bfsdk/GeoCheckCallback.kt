package com.brivaza.bfsdk

import com.brivaza.bfsdk.adapters.HTTPClient
import com.google.gson.FieldNamingPolicy
import com.google.gson.GsonBuilder

import kotlin.coroutines.Continuation
import kotlin.coroutines.resumeWithException

/**
 * Resumes c with the parsed GeoCheck, or with an exception when the request fails or the body is
 * not a geo check.
 */
internal class GeoCheckCallback(private val c: Continuation<GeoCheck>) : HTTPClient.Callback() {
    override fun onSuccess(response: HTTPClient.Response) {
        c.resumeWith(runCatching {
            GsonBuilder()
                .setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
                .create()
                .fromJson(response.body, GeoCheck::class.java)
                ?: throw IllegalStateException("Empty geo check response")
        })
    }

    override fun onError(error: HTTPClient.Error) {
        c.resumeWithException(IllegalStateException("Geo check failed (${error.code}): ${error.message}"))
    }
}
