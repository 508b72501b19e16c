package com.brivaza.bfsdk

import com.brivaza.bfsdk.adapters.HTTPClient
import com.brivaza.bfsdk.adapters.XML
import com.brivaza.bfsdk.models.vmap.VMAP

import kotlin.coroutines.Continuation
import kotlin.coroutines.resumeWithException

/**
 * Resumes c with the VMAP parsed from the response body, or with an exception when the request
 * or the parsing fails.
 */
internal class VMapCallback(private val c: Continuation<VMAP>) : HTTPClient.Callback() {
    override fun onSuccess(response: HTTPClient.Response) {
        c.resumeWith(runCatching { VMAP(XML.parse(response.body)) })
    }

    override fun onError(error: HTTPClient.Error) {
        c.resumeWithException(IllegalStateException("VMAP request failed (${error.code}): ${error.message}"))
    }
}
