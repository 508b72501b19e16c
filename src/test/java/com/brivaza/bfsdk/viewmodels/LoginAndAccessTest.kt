/*
 * Runs BroadcastAccessViewModel's access checks and UserLoginActivity against the stub server.
 * Before each test the app-wide client is pointed at the stub. A user is logged in by posting the
 * stub's login form for this device's GUID and then having UserLoginViewModel fetch and store the
 * login. Access returns the single outcome of a check on a broadcast fetched by id. That outcome
 * is either a BroadcastPresentation or a BroadcastAccessError, and errors are compared by value.
 * Server-side state, such as a logout or a concurrency session, is changed by direct POSTs that
 * bypass the app.
 */
package com.brivaza.bfsdk.viewmodels

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.widget.Button
import android.widget.TextView
import com.brivaza.bfandroid.R
import com.brivaza.bfandroid.ui.activity.UserLoginActivity
import com.brivaza.bfcommon.BFAlertDialog
import com.brivaza.bfcommon.BFApplication
import com.brivaza.bfsdk.BFAlertCode
import com.brivaza.bfsdk.BFAlertCodes
import com.brivaza.bfsdk.SettingsManager
import com.brivaza.bfsdk.authentication.AppAuthStatusInfo
import com.brivaza.bfsdk.authentication.BroadcastAppAuthStatus
import com.brivaza.bfsdk.authentication.BroadcastPresentation
import com.brivaza.bfsdk.clientapi.Callback
import com.brivaza.bfsdk.clientapi.request.BroadcastRequest
import com.brivaza.bfsdk.clientapi.response.BroadcastResponse
import com.brivaza.bfsdk.models.api.BFBroadcast
import com.brivaza.idleUntil
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder

/**
 * Login-required broadcasts, logging in and out, and code authorization against the stub: the
 * access checks of BroadcastAccessViewModel as BroadcastCellContainerFragment runs them, and
 * logging in and out through UserLoginActivity.
 */
@RunWith(RobolectricTestRunner::class)
class LoginAndAccessTest {
    private val app = RuntimeEnvironment.getApplication()
    private val domain = "localhost"
    /**
     * The login form's redirect target. The stub sends it back as Location, and the login screen
     * is reopened with it as the Intent's data.
     */
    private val redirect = "com.brivaza.bfandroid://appvendor/auth_complete"

    @Before
    fun pointClientAtStub() = BFApplication.setClientWithDomain(domain)

    @Test
    fun loginRequiredBroadcastPlaysOnlyForALoggedInEntitledUser() {
        val access = Access()
        // With no stored login, a login-required broadcast is refused with the not-logged-in
        // alert.
        assertEquals(BroadcastAccessError.PresentAlert(BFAlertCode.userCurrentlyNotLoggedIn), access.check(5))

        logIn("alex@example.com", "eagles-alex")
        val played = access.check(5) as BroadcastPresentation
        assertEquals(5L, played.broadcast.id)
        assertEquals("ACC-100", played.limits!!.accountId)
        // The concurrency limits carry this device's GUID as the player fingerprint.
        assertEquals(SettingsManager.getGUID(app), played.limits!!.playerFingerprint)

        // The same logged-in user is refused broadcast 7 as not entitled.
        assertEquals(BroadcastAccessError.PresentAlert(BFAlertCode.userDoesNotHaveAccessToContent), access.check(7))

        // The server no longer knows the stored token (logged out elsewhere): its 401 is alerted.
        val token = SettingsManager.fetchLoggedInAppAuthTokenUser(app, domain)!!.token
        // The logout goes straight to the server, so the app still holds the token it can no
        // longer use.
        post("https://localhost/api/client/app/logout", "application/json", """{"token":"$token"}""")
        assertEquals(BroadcastAccessError.PresentAlert(BFAlertCode.failedToLoadAppAuthStatusTokenResponse), access.check(5))
    }

    @Test
    fun expiredLoginIsRemovedAndTreatedAsLoggedOut() {
        logIn("drew@example.com", "eagles-drew")
        // This user's login is already expired when stored, so the check answers as if no one were
        // logged in.
        assertEquals(BroadcastAccessError.PresentAlert(BFAlertCode.userCurrentlyNotLoggedIn), Access().check(6))
        // The check also deletes the expired login from the settings.
        assertNull(SettingsManager.fetchLoggedInAppAuthTokenUser(app, domain))
    }

    @Test
    fun overTheAccountLimitAlertsTooManyUsers() {
        // A session from another device is registered for account ACC-300 before this user logs
        // in. The check on 5 then reports too many users.
        post("https://localhost/api/concurrency", "application/json",
            """{"account_id":"ACC-300","player_fingerprint":"other-device"}""")
        logIn("casey@example.com", "eagles-casey")
        assertEquals(BroadcastAccessError.PresentAlert(BFAlertCode.tooManyUsersOnAccount), Access().check(5))
    }

    /** Login runs before Geo: a logged-in reviewer skips the geo check, and only while logged in. */
    @Test
    fun appReviewerSkipsGeoCheckOnlyWhileLoggedIn() {
        val access = Access()
        logIn("reviewer@example.com", "eagles-review")
        assertEquals(4L, (access.check(4) as BroadcastPresentation).broadcast.id)

        val login = loginViewModel()
        // Logging out through the view model clears the stored login, so the next check goes on to
        // the geo check.
        login.logoutTokenUser(domain)
        idleUntil { login.userLoginStatus().value == UserLoginStatus.LoggedOut }
        val blocked = access.check(4) as BroadcastAccessError.PresentAlertWithCustomMessage
        // Only the code's prefix is checked, so any geo alert passes.
        assertTrue(blocked.code.code.startsWith("G"))
    }

    @Test
    fun codeAuthorizationFailsWithTheServersCodeUntilAnEntitledUserIsLinked() {
        val access = Access()
        // With the Code type and no linked user, the check fails and hands back the server's code.
        // That code is then verified on MainScope, because verify is a suspend call.
        val failed = access.check(5, AuthenticationType.Code) as BroadcastAccessError.FailWithAuthCode
        assertEquals(5L, failed.broadcast.id)
        var status: AppAuthStatusInfo? = null
        MainScope().launch { status = BroadcastAppAuthStatus(client(), failed.code!!).verify() }
        idleUntil { status != null }
        assertEquals(false, status!!.isAuthorized)

        // The user entry is written straight into the SDK's settings under the domain-prefixed
        // key, so the next Code check finds a linked user.
        app.getSharedPreferences("bfsdk_settings", Context.MODE_PRIVATE).edit()
            .putString("$domain/appAuthUser", """{"id":1}""").commit()
        val played = access.check(5, AuthenticationType.Code) as BroadcastPresentation
        assertEquals("ACC-100", played.limits!!.accountId)
    }

    @Test
    fun logInAndOutThroughTheLoginScreen() {
        val screen = Robolectric.buildActivity(UserLoginActivity::class.java).setup().get()
        // With no stored login the screen opens on the login prompt.
        assertEquals("Please Login", screen.findViewById<TextView>(R.id.message).text.toString())

        screen.findViewById<Button>(R.id.actionButton).performClick()
        // The button starts the login page as a separate activity. The shadow application records
        // it, so the page's address and query can be inspected.
        val page = shadowOf(app).nextStartedActivity.data!!
        assertEquals("https://localhost/auth/app", page.buildUpon().clearQuery().build().toString())
        assertEquals(SettingsManager.getGUID(app), page.getQueryParameter("device_guid"))
        assertEquals(redirect, page.getQueryParameter("redirect"))

        // This does what the browser would do: it posts the form, then the app is reopened by the
        // VIEW intent of the redirect.
        submitLoginForm("alex@example.com", "eagles-alex", redirect)
        val back = Intent(Intent.ACTION_VIEW, Uri.parse(redirect))
        val loggedIn = Robolectric.buildActivity(UserLoginActivity::class.java, back).setup().get()
        idleUntil { loggedIn.findViewById<TextView>(R.id.logInName).text == "Alex Morgan" }
        assertEquals("alex@example.com", loggedIn.findViewById<TextView>(R.id.loginEmail).text.toString())

        loggedIn.findViewById<Button>(R.id.actionButton).performClick()
        idleUntil { loggedIn.findViewById<TextView>(R.id.message).text == "Please Login" }
        // Logging out from the screen removes the stored login.
        assertNull(SettingsManager.fetchLoggedInAppAuthTokenUser(app, domain))
        val server = loginViewModel()
        // Asking for the token user again now fails, so the server no longer gives this device a
        // login either.
        server.loginTokenUser(domain)
        idleUntil { server.userLoginStatus().value == UserLoginStatus.LoginResponseFail }
    }

    @Test
    fun aFailedLoginShowsItsAlert() {
        // Port 9 makes the login fail. The finally block restores the stub domain for later tests.
        BFApplication.setClientWithDomain("localhost:9")
        try {
            val screen = Robolectric.buildActivity(UserLoginActivity::class.java).setup().get()
            // The alert is shown only after the failed call returns, so the test waits for its
            // fragment by tag.
            idleUntil { screen.supportFragmentManager.findFragmentByTag("AlertDialog") != null }
            val alert = screen.supportFragmentManager.findFragmentByTag("AlertDialog") as BFAlertDialog
            assertEquals(BFAlertCodes.formatErrorMessage(BFAlertCode.failedToLogin),
                alert.requireArguments().getString(BFAlertDialog.KEY_MESSAGE))
            assertEquals("Please Login", screen.findViewById<TextView>(R.id.message).text.toString())
        } finally {
            BFApplication.setClientWithDomain(domain)
        }
    }

    private fun client() = BFApplication.getClientAPIInstance(app)

    private fun loginViewModel() = UserLoginViewModelFactory(client(), app).create(UserLoginViewModel::class.java)

    /** An access view model observed once, as the broadcast container observes it. */
    private inner class Access {
        // The access view model is built for the current app-wide domain, and both events are
        // observed once in init.
        val vm = BroadcastAccessViewModelFactory(client(), app, BFApplication.getDomain())
            .create(BroadcastAccessViewModel::class.java)
        private val outcomes = ArrayList<Any>()

        init {
            vm.presentBroadcastEvent.observeForever { outcomes.add(it) }
            vm.accessErrorEvent.observeForever { outcomes.add(it) }
        }

        /** One access request for broadcast [id]: its single outcome. */
        fun check(id: Long, type: AuthenticationType = AuthenticationType.Token): Any {
            // Outcomes are cleared before each request, and single() throws if a check gives none
            // or more than one.
            outcomes.clear()
            vm.checkBroadcastAccessStatus(broadcast(id), false, type)
            idleUntil { outcomes.isNotEmpty() }
            return outcomes.single()
        }
    }

    private fun broadcast(id: Long): BFBroadcast {
        var found: BFBroadcast? = null
        // The broadcast is fetched by id from the stub, and a failed fetch is thrown from the
        // callback.
        client().getBroadcasts(BroadcastRequest().apply { this.id = id }, object : Callback<BroadcastResponse> {
            override fun onResponse(response: BroadcastResponse) { found = response.broadcasts.single() }
            override fun onFailure(t: Throwable) = throw t
        })
        idleUntil { found != null }
        return found!!
    }

    /** Logs this device in on the server's page, then lets the app fetch and store the login. */
    private fun logIn(email: String, password: String) {
        // The form only links this device on the server. loginTokenUser then fetches the login and
        // stores it.
        submitLoginForm(email, password, redirect)
        val login = loginViewModel()
        login.loginTokenUser(domain)
        idleUntil { login.userLoginStatus().value == UserLoginStatus.LoggedIn }
    }

    private fun submitLoginForm(email: String, password: String, redirectTo: String) {
        val form = mapOf("email" to email, "password" to password,
            "device_guid" to SettingsManager.getGUID(app), "redirect" to redirectTo)
            .map { (k, v) -> "$k=" + URLEncoder.encode(v, "UTF-8") }.joinToString("&")
        val answer = post("https://localhost/auth/app", "application/x-www-form-urlencoded", form)
        // The stub answers with 302 and sends the redirect back unchanged as Location.
        assertEquals(302, answer.responseCode)
        assertEquals(redirectTo, answer.getHeaderField("Location"))
    }

    private fun post(url: String, type: String, body: String): HttpURLConnection =
        (URL(url).openConnection() as HttpURLConnection).apply {
            // Redirects are not followed, so the 302 and its Location header can be read.
            instanceFollowRedirects = false
            requestMethod = "POST"
            doOutput = true
            setRequestProperty("Content-Type", type)
            outputStream.use { it.write(body.toByteArray()) }
            // Reading responseCode sends the request before the connection is returned.
            responseCode
        }
}
