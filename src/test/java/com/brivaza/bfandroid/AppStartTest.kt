/*
 * Starts the app from its launcher intent under Robolectric and follows configuration loading
 * either to ParentActivity or to an alert. Replies arrive asynchronously, so each step waits on
 * the main looper with idleUntil. Failures are injected by failing, which swaps the JVM-wide
 * default ProxySelector for the length of a block, so the whole start and its wait must run inside
 * that block. Alerts are read back from the BFAlertDialog fragment tagged "AlertDialog". The root
 * ContentViewModel is looked up in BFApplication under the redirect config's URL.
 */
package com.brivaza.bfandroid

import android.content.Intent
import android.net.ConnectivityManager
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.brivaza.bfandroid.ui.activity.ParentActivity
import com.brivaza.bfandroid.ui.activity.SplashActivity
import com.brivaza.bfandroid.ui.fragment.ContentContainerFragment
import com.brivaza.bfandroid.ui.fragment.MenuFragment
import com.brivaza.bfcommon.BFAlertDialog
import com.brivaza.bfcommon.BFApplication
import com.brivaza.bfsdk.viewmodels.ContentViewModel
import com.brivaza.bfsdk.viewmodels.ContentViewModelStatus
import com.brivaza.idleUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.IOException
import java.net.InetSocketAddress
import java.net.Proxy
import java.net.ProxySelector
import java.net.SocketAddress
import java.net.URI

/**
 * The app started from SplashActivity loads bootstrapConfig.json's config, follows the
 * redirect, loads sites and sections and opens ParentActivity; a failed load shows its alert.
 */
@RunWith(RobolectricTestRunner::class)
class AppStartTest {

    /**
     * A getter, so each use returns the application of the running test; Robolectric builds a new
     * one per test.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * URL of the redirect config. ParentActivity receives it as ViewModelKey, and BFApplication
     * stores the root view model under it.
     */
    private val rootKey = "https://localhost/config/redirectapp.json"

    /**
     * Launches SplashActivity with the package's own launch intent, so the manifest's launcher
     * entry is exercised; the !! fails the test if there is none. setup() takes the activity
     * through create, start and resume before returning it.
     */
    private fun startSplash(): SplashActivity {
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        return Robolectric.buildActivity(SplashActivity::class.java, launch).setup().get()
    }

    /** Requests whose path starts with [path] go through a proxy on a closed port, so they fail. */
    private fun <T> failing(path: String, block: () -> T): T {
        // Kept so the selector can be put back. It is process-wide, and if left in place, later
        // requests to the same path would keep failing.
        val previous = ProxySelector.getDefault()
        val dead = Proxy(Proxy.Type.HTTP, InetSocketAddress("127.0.0.1", 1))
        ProxySelector.setDefault(object : ProxySelector() {
            // Prefix match on the URI path only. With path "/api/viewer/site", a request to
            // /api/viewer/sites would also fail, while /api/viewer/section goes direct through
            // NO_PROXY.
            override fun select(uri: URI) = listOf(if (uri.path.startsWith(path)) dead else Proxy.NO_PROXY)
            // Left empty, so after a refused connection the selector keeps returning the same dead
            // proxy.
            override fun connectFailed(uri: URI, sa: SocketAddress, ioe: IOException) {}
        })
        // Restored in finally, so an assertion that throws inside block still leaves the previous
        // selector for the next test.
        try {
            return block()
        } finally {
            ProxySelector.setDefault(previous)
        }
    }

    /** Title and message of the alert shown on [activity], null while none is up. */
    private fun alertOn(activity: FragmentActivity): Pair<String, String>? {
        // as? yields null when no fragment has the tag or it is of another type, and dialog stays
        // null until the fragment has built its dialog, so early polls return null instead of
        // throwing.
        val dialog = (activity.supportFragmentManager.findFragmentByTag("AlertDialog") as? BFAlertDialog)?.dialog
        // A dismissed dialog also counts as none, so idleUntil keeps waiting until an alert is
        // actually showing.
        if (dialog == null || !dialog.isShowing) return null
        // The title is read through appcompat's alertTitle id and the body through
        // android.R.id.message, giving a (title, message) pair to compare.
        return dialog.findViewById<TextView>(androidx.appcompat.R.id.alertTitle).text.toString() to
            dialog.findViewById<TextView>(android.R.id.message).text.toString()
    }

    @Test
    fun splashReachesParentActivityWithMenuContentAndInfo() {
        val splash = startSplash()
        var next: Intent? = null
        // nextStartedActivity removes the intent from Robolectric's queue, so the first non-null
        // one is kept in next through also; a later call would return null.
        idleUntil { shadowOf(app).nextStartedActivity?.also { next = it } != null }

        assertEquals(ParentActivity::class.java.name, next!!.component!!.className)
        // The splash finishes itself once it has started ParentActivity.
        assertTrue(splash.isFinishing)
        // The redirect config is the one the root screens are built from.
        assertEquals(rootKey, next!!.getBundleExtra("Central Bundle")!!.getString("ViewModelKey"))
        // Finished means neither the sites nor the sections load failed; ids 1, 2 and 3 are what
        // the stub serves for both.
        val viewModel = BFApplication.getViewModelFromKey(rootKey)!!
        assertEquals(ContentViewModelStatus.Finished, viewModel.status.value)
        assertEquals(listOf(1L, 2L, 3L), viewModel.sites.map { it.id })
        assertEquals(listOf(1L, 2L, 3L), viewModel.sections.map { it.id })

        // Built from the captured intent, so it receives the same Central Bundle and with it the
        // root key.
        val parent = Robolectric.buildActivity(ParentActivity::class.java, next).setup().get()
        val fragments = parent.supportFragmentManager
        // The left drawer holds the menu, the centre the content container, and the right drawer
        // an added fragment; both drawers start closed.
        assertTrue(fragments.findFragmentById(R.id.parentLeftDrawer) is MenuFragment)
        assertTrue(fragments.findFragmentById(R.id.parentCenterContainer) is ContentContainerFragment)
        assertTrue(fragments.findFragmentById(R.id.parentRightDrawer)!!.isAdded)
        assertFalse(parent.isLeftDrawerOpen || parent.isRightDrawerOpen)
    }

    @Test
    fun failedAppConfigShowsItsAlertAndStaysOnSplash() {
        // idleUntil runs inside failing because the config request is sent asynchronously after
        // setup. Waiting outside would restore the selector before the request went out, and the
        // request would then succeed.
        val splash = failing("/config/app.json") {
            startSplash().also { s -> idleUntil { alertOn(s) != null } }
        }
        // L106 is the app-config failure while the network is still active.
        assertEquals("Error" to "There was an issue loading data. Please check your network and try again. (L106)", alertOn(splash))
        // Null because no activity was started; the splash stays open behind the alert.
        assertNull(shadowOf(app).nextStartedActivity)
        assertFalse(splash.isFinishing)

        // With no active network the message says so.
        splash.finish()
        // Only the network state changes: the same path still fails, and the alert switches to the
        // offline text with code D101.
        shadowOf(app.getSystemService(ConnectivityManager::class.java)).setDefaultNetworkActive(false)
        val offline = failing("/config/app.json") {
            startSplash().also { s -> idleUntil { alertOn(s) != null } }
        }
        assertEquals("Error" to "You may not be connected to the internet. Please check you connection and try again. (D101)", alertOn(offline))
    }

    /**
     * Failing only the sections path still lets sites load, so configure ends at
     * FailedToGetSections rather than FailedToGetSites.
     */
    @Test
    fun failedSitesOrSectionsLoadStopsAtItsAlert() {
        for ((path, code, status) in listOf(
            Triple("/api/viewer/site", "L108", ContentViewModelStatus.FailedToGetSites),
            Triple("/api/viewer/section", "L109", ContentViewModelStatus.FailedToGetSections)
        )) {
            // The view model an earlier start left under rootKey, or null. The wait compares
            // identity against it, so an old model whose status is already set cannot end the wait
            // early.
            val before = if (ContentViewModel.hasViewModel(rootKey)) BFApplication.getViewModelFromKey(rootKey) else null
            val splash = failing(path) {
                startSplash().also {
                    // The splash's view model is saved under the key once configure has ended.
                    idleUntil {
                        // hasViewModel is checked first because nothing may be stored under the
                        // key yet; a non-null status means configure has reported its outcome.
                        ContentViewModel.hasViewModel(rootKey) &&
                            BFApplication.getViewModelFromKey(rootKey).let { it !== before && it!!.status.value != null }
                    }
                }
            }
            // For the sites path the status is FailedToGetSites and the alert ends in (L108); for
            // the sections path it is FailedToGetSections and (L109).
            assertEquals(status, BFApplication.getViewModelFromKey(rootKey)!!.status.value)
            assertEquals("Error" to "There was an issue loading data. Please check your network and try again. ($code)", alertOn(splash))
            // Neither failure opens ParentActivity.
            assertNull(shadowOf(app).nextStartedActivity)
            // Finished so that the next iteration's splash is the only one showing an alert.
            splash.finish()
        }
    }
}
