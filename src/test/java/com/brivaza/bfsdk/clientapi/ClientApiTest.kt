/*
 * Runs BFClientAPI against the stub server and checks three things: the query that
 * BroadcastRowViewModel builds for a row, POST requests for the token user and its status, and how
 * an error answer is decoded. Each API call goes through the call helper, which turns the single
 * callback into a Result once idleUntil sees it set. Before the client asks for its token user,
 * signIn posts the stub's login form directly, which links the device GUID to a user.
 */
package com.brivaza.bfsdk.clientapi

import org.robolectric.RuntimeEnvironment
import com.brivaza.bfsdk.SettingsManager
import com.brivaza.bfsdk.clientapi.request.AppAuthTokenUserRequest
import com.brivaza.bfsdk.clientapi.request.AppAuthTokenUserStatusRequest
import com.brivaza.bfsdk.clientapi.response.APIError
import com.brivaza.bfsdk.clientapi.response.AppAuthTokenUserResponse
import com.brivaza.bfsdk.clientapi.response.AppAuthTokenUserStatusResponse
import com.brivaza.bfsdk.models.general.BFBroadcastEnums
import com.brivaza.bfsdk.models.appconfig.BFBroadcastSearch
import com.brivaza.bfsdk.models.general.BFSortableEnums
import com.brivaza.bfsdk.viewmodels.BroadcastFilterModel
import com.brivaza.bfsdk.viewmodels.BroadcastRowViewModel
import com.brivaza.idleUntil
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import java.time.Instant
import java.util.Date
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The client API against the stub server: how requests are encoded, how answers and errors are
 * decoded.
 */
@RunWith(RobolectricTestRunner::class)
class ClientApiTest {

    private val context = RuntimeEnvironment.getApplication()
    private val api = BFClientAPI(context, "localhost")

    /** Runs one client call and waits for its single callback. */
    private fun <T> call(send: (Callback<T>) -> Unit): Result<T> {
        var result: Result<T>? = null
        // Both branches write the same variable, so if both fired the later one would win. The
        // tests expect exactly one.
        send(object : Callback<T> {
            override fun onResponse(response: T) {
                result = Result.success(response)
            }

            override fun onFailure(t: Throwable) {
                result = Result.failure(t)
            }
        })
        idleUntil { result != null }
        return result!!
    }

    @Test
    fun rowQueryStringCarriesListsDatesTitleAndSortAndTheAnswerIsDecoded() {
        // A row of sites 1 and 2 sorted by title, filtered as the search screen filters it.
        val search = BFBroadcastSearch().apply {
            siteIds = arrayListOf(1L, 2L)
            sortBy = BFSortableEnums.SortBy.title
        }
        // The filter's text, its number and its date window, together with the site list and the
        // title sort, decide which stub broadcasts come back.
        val filter = BroadcastFilterModel(
            "s vs", 1, Date.from(Instant.parse("2026-12-01T00:00:00Z")), Date.from(Instant.parse("2026-12-10T00:00:00Z"))
        )
        val viewModel = BroadcastRowViewModel(api)
        // Row id 7 is only the key that the load call and the row event share.
        viewModel.addRow(7, filter, search)
        viewModel.loadMoreBroadcastsForRow(7)
        // updateRowEvent stays null until the first page is decoded, so any value means the answer
        // has arrived.
        idleUntil { viewModel.updateRowEvent.value != null }

        // Site 5's "Hawks vs Eagles", section 2's game, other dates and the date order would all
        // change this list.
        val broadcasts = viewModel.updateRowEvent.value!!.broadcasts.map { it.broadcast }
        // The title sort puts broadcast 10 before 9, so this checks both the filter and the order.
        assertEquals(listOf(10L, 9L), broadcasts.map { it.id })
        val falcons = broadcasts[0]
        assertEquals(1L, falcons.siteId)
        assertEquals(BFBroadcastEnums.Status.Archived, falcons.status)
        assertEquals(Instant.parse("2026-12-03T23:00:00Z"), falcons.date.toInstant())
        assertEquals("https://localhost/streams/10.m3u8", falcons.streamUrl)
        assertEquals("https://localhost", falcons.domain)
    }

    @Test
    fun postSendsSnakeCaseJsonAndDecodesNestedObjects() {
        val guid = SettingsManager.getGUID(context)
        // The sign-in has to come first, because getTokenUser finds the user by the device GUID
        // that the form linked.
        signIn("alex@example.com", "eagles-alex", guid)

        val tokenUser = call<AppAuthTokenUserResponse> {
            api.getTokenUser(AppAuthTokenUserRequest().apply { deviceGuid = guid }, it)
        }.getOrThrow()
        assertTrue(tokenUser.isSuccess)
        val user = tokenUser.user
        assertEquals("Alex Morgan", user.name)
        assertEquals("alex@example.com", user.email)
        // The expiry is checked only against the current time, so the test does not depend on the
        // stub's exact value.
        assertTrue(user.expires.after(Date()))

        // Each status call sends its own request, with the token taken from the decoded user.
        fun status(broadcastId: Int) = call<AppAuthTokenUserStatusResponse> {
            api.appAuthTokenUserStatus(AppAuthTokenUserStatusRequest().apply {
                this.broadcastId = broadcastId
                token = user.token
            }, it)
        }.getOrThrow()
        // Alex is entitled to broadcast 5, not to 7.
        val entitled = status(5)
        assertTrue(entitled.isAuthorized)
        // These values come from the nested limit object, which shows that nested JSON objects are
        // decoded and not left empty.
        assertEquals("ACC-100", entitled.limit.accountId)
        assertEquals(25, entitled.limit.limit)
        assertEquals("https://localhost/api/concurrency", entitled.limit.concurrencyUrl)
        assertFalse(status(7).isAuthorized)
    }

    @Test
    fun errorStatusFailsWithTheServersMessage() {
        val result = call<AppAuthTokenUserStatusResponse> {
            api.appAuthTokenUserStatus(AppAuthTokenUserStatusRequest().apply {
                broadcastId = 5
                token = "no-such-token"
            }, it)
        }
        // A non-success status arrives through onFailure as an APIError that carries the server's
        // text. Any other Throwable would fail the cast and so fail the test.
        val error = result.exceptionOrNull() as APIError
        assertEquals("Unknown token", error.message)
    }

    /** The login page's form, posted as the browser would post it, links the device to the user. */
    private fun signIn(email: String, password: String, guid: String) {
        // Only the values are URL-encoded. The keys are plain and need no escaping.
        val form = mapOf("email" to email, "password" to password, "device_guid" to guid)
            .entries.joinToString("&") { "${it.key}=${URLEncoder.encode(it.value, "UTF-8")}" }
        val connection = URL("https://localhost/auth/app").openConnection() as HttpURLConnection
        connection.requestMethod = "POST"
        connection.doOutput = true
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded")
        connection.outputStream.use { it.write(form.toByteArray()) }
        // This form has no redirect field, and the stub answers it with 200.
        assertEquals(200, connection.responseCode)
        connection.disconnect()
    }
}
