/*
 * Runs the sign-in screen for the app's current domain and switches it between a signed-out and a
 * signed-in layout. onCreate draws the signed-out layout, builds a UserLoginViewModel, observes
 * its login status and then asks it to log in with a token user. Each status update goes through
 * handleLoginStatus, which either fills in the user's name and email or goes back to the
 * signed-out layout, sometimes with an alert. The Login button opens a login URL in a Custom Tab,
 * and the Log Out button asks the view model to log out.
 */
package com.brivaza.bfandroid.ui.activity

import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.browser.customtabs.CustomTabsIntent
import androidx.lifecycle.Observer
import com.brivaza.bfandroid.R
import com.brivaza.bfcommon.BFAnalytics
import com.brivaza.bfcommon.BFAnalyticsEventManager
import com.brivaza.bfcommon.BFApplication
import com.brivaza.bfsdk.BFAlertCode
import com.brivaza.bfsdk.SettingsManager
import com.brivaza.bfsdk.models.api.AppAuthTokenUser
import com.brivaza.bfsdk.viewmodels.UserLoginStatus
import com.brivaza.bfsdk.viewmodels.UserLoginViewModel
import com.brivaza.bfsdk.viewmodels.UserLoginViewModelFactory

class UserLoginActivity : AppCompatActivity() {
    private var wentToLogIn = false
    /**
     * onCreate replaces this with BFApplication.getDomain() before any call uses it, so the login
     * request and both button handlers all use the domain read at startup.
     */
    private var domain = "cloud.example"
    private lateinit var userLoginViewModel: UserLoginViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)

        BFAnalyticsEventManager.sendEvent(BFAnalytics.Shown.UserLogin)

        domain = BFApplication.getDomain()

        // The signed-out layout is drawn first, so the screen has a usable Login button before any
        // status arrives.
        showNeedLogin()
        // The view model must be created before it is observed or called, because reading the
        // lateinit property earlier throws UninitializedPropertyAccessException.
        createViewModel()
        setViewModelObservations()

        // The result comes back only through the observer registered above, not as a return value.
        userLoginViewModel.loginTokenUser(domain)
    }

    private fun setViewModelObservations() {
        userLoginViewModel.userLoginStatus().observe(this, Observer { status ->
            handleLoginStatus(status)
        })
    }

    private fun createViewModel() {
        val clientAPI = BFApplication.getClientAPIInstance(applicationContext)
        userLoginViewModel = UserLoginViewModelFactory(clientAPI, applicationContext).create(UserLoginViewModel::class.java)
    }

    /**
     * Statuses not listed here fall into the empty else branch and leave the screen as it is.
     */
    private fun handleLoginStatus(status: UserLoginStatus) {
        when (status) {
            UserLoginStatus.LoggedIn -> {
                BFAnalyticsEventManager.sendEvent(BFAnalytics.Event.LoggedIn)
                // If no user object is available, the signed-in layout is not drawn and the screen
                // stays as it was.
                userLoginViewModel.getLoggedInUser()?.let {
                    showLoggedInUser(it)
                }
            }

            UserLoginStatus.FailedToLoginWithError -> errorLoginIn()
            UserLoginStatus.FailedToLogin -> errorLoginIn()
            UserLoginStatus.FailedToLogOut -> showNeedLogin()
            UserLoginStatus.LoginResponseFail -> showNeedLogin()
            UserLoginStatus.LoggedOut -> showNeedLogin()
            else -> {}
        }
    }

    private fun showLoggedInUser(user: AppAuthTokenUser) {
        findViewById<TextView>(R.id.message).text = "Logged in as:"
        findViewById<TextView>(R.id.logInName).visibility = View.VISIBLE
        findViewById<TextView>(R.id.loginEmail).visibility = View.VISIBLE
        findViewById<Button>(R.id.backButton).visibility = View.VISIBLE
        findViewById<TextView>(R.id.logInName).text = user.name
        findViewById<TextView>(R.id.loginEmail).text = user.email
        findViewById<Button>(R.id.actionButton).text = "Log Out"
        findViewById<Button>(R.id.actionButton).setOnClickListener {
            BFAnalyticsEventManager.sendEvent(BFAnalytics.Tapped.Logout)
            BFApplication.setClientWithDomain(domain)
            userLoginViewModel.logoutTokenUser(domain)
        }

        findViewById<Button>(R.id.backButton).setOnClickListener {
            BFAnalyticsEventManager.sendEvent(BFAnalytics.Tapped.Back)
            finish()
        }
        // The activity's result is marked RESULT_OK only once a signed-in user has been shown, and
        // it carries back the intent that started this screen.
        setResult(RESULT_OK,intent)
    }

    private fun errorLoginIn() {
        showNeedLogin()
        BFApplication.showAlert(supportFragmentManager, BFAlertCode.failedToLogin)
    }

    private fun showNeedLogin() {
        findViewById<TextView>(R.id.message).text = "Please Login"
        findViewById<Button>(R.id.actionButton).text = "Login"
        // Each call replaces the earlier click listener, so after a logout the action button logs
        // in again instead of logging out.
        findViewById<Button>(R.id.actionButton).setOnClickListener {
            BFAnalyticsEventManager.sendEvent(BFAnalytics.Tapped.Login)
            redirectUserToLogInTo()
        }
        findViewById<TextView>(R.id.logInName).visibility = View.GONE
        findViewById<TextView>(R.id.loginEmail).visibility = View.GONE
        findViewById<Button>(R.id.backButton).visibility = View.GONE
    }

    private fun redirectUserToLogInTo() {
        wentToLogIn = true

        // The redirect URL is built from the stored GUID after the client is set to the current
        // domain.
        val guid = SettingsManager.getGUID(applicationContext)
        BFApplication.setClientWithDomain(domain)
        val loginUrl = BFApplication.getRedirectURL(applicationContext, guid)

        val builder = CustomTabsIntent.Builder()
            .setShowTitle(true)

        val customTabsIntent = builder
            .setStartAnimations(this, R.anim.slide_in_right, R.anim.slide_out_left)
            .setExitAnimations(this, R.anim.slide_in_left, R.anim.slide_out_right)
            .build()

        // The URL is put on the Custom Tabs intent directly and started with startActivity, so the
        // start and exit animations set on the builder still apply.
        customTabsIntent.intent.data = Uri.parse(loginUrl)
        startActivity(customTabsIntent.intent)
    }
}
