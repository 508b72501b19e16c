/*
 * Checks how BroadcastAccessViewModel decides access to region-blocked broadcasts from the
 * device's location sources. Each test fakes the sources through Robolectric shadows: the location
 * feature, permissions, the last known GPS fix and Wi-Fi scan results. It then fetches a broadcast
 * from the stub and waits for the first outcome, which is either a BroadcastPresentation or an
 * access error carrying an alert code and the server's message. The shadows are set on the shared
 * application, so a setting made earlier in a test still holds for its later checks. The support
 * code is driven through the search screen's title field.
 */
package com.brivaza.bfsdk

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.location.LocationManager
import android.net.wifi.ScanResult
import android.net.wifi.WifiManager
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageButton
import androidx.fragment.app.DialogFragment
import com.brivaza.bfandroid.R
import com.brivaza.bfandroid.ui.activity.ParentActivity
import com.brivaza.bfandroid.ui.activity.SplashActivity
import com.brivaza.bfcommon.BFAlertDialog
import com.brivaza.bfsdk.authentication.BroadcastPresentation
import com.brivaza.bfsdk.clientapi.BFClientAPI
import com.brivaza.bfsdk.clientapi.Callback
import com.brivaza.bfsdk.clientapi.request.BroadcastRequest
import com.brivaza.bfsdk.clientapi.response.BroadcastResponse
import com.brivaza.bfsdk.models.api.BFBroadcast
import com.brivaza.bfsdk.viewmodels.AuthenticationType
import com.brivaza.bfsdk.viewmodels.BroadcastAccessError.PresentAlertWithCustomMessage
import com.brivaza.bfsdk.viewmodels.BroadcastAccessViewModel
import com.brivaza.idleUntil
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * Region-blocked broadcasts through BroadcastAccessViewModel against the stub, and the search
 * screen's support code. Stub broadcasts: 3 Ohio only, every location source allowed; 41 Ohio
 * only, located by location services alone and geocoded; 4 Ohio only, no source allowed.
 */
@RunWith(RobolectricTestRunner::class)
class GeoBlockTest {
    private val app = RuntimeEnvironment.getApplication()
    private val client = BFClientAPI(app, "localhost")
    /**
     * Expected server messages. Broadcast 3 uses the live wording, broadcast 41 the replay
     * wording.
     */
    private val ohioOnly = "This game is only available to viewers in Ohio."
    private val replayOhioOnly = "This replay is only available to viewers in Ohio."

    private fun broadcast(id: Long): BFBroadcast {
        var found: BFBroadcast? = null
        // includeUnavailable makes the stub return blocked broadcasts too. single() fails unless
        // exactly one broadcast comes back.
        client.getBroadcasts(BroadcastRequest().apply { this.id = id; includeUnavailable = true }, object : Callback<BroadcastResponse> {
            override fun onResponse(response: BroadcastResponse) { found = response.broadcasts.single() }
            override fun onFailure(t: Throwable) = throw t
        })
        idleUntil { found != null }
        return found!!
    }

    /**
     * Each call builds a new view model and observes both events forever. The result is whichever
     * outcome arrives first, of either type.
     */
    private fun access(id: Long): Any {
        val viewModel = BroadcastAccessViewModel(client, app, "localhost")
        var outcome: Any? = null
        viewModel.presentBroadcastEvent.observeForever { outcome = it }
        viewModel.accessErrorEvent.observeForever { outcome = it }
        viewModel.checkBroadcastAccessStatus(broadcast(id), false, AuthenticationType.Token)
        idleUntil { outcome != null }
        return outcome!!
    }

    /**
     * With both coordinates it also sets a fresh last-known GPS fix. With nulls the device is
     * permitted but knows no location.
     */
    private fun deviceWithLocationServices(latitude: Double?, longitude: Double?) {
        shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_LOCATION, true)
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        if (latitude != null && longitude != null) {
            val location = android.location.Location(LocationManager.GPS_PROVIDER).apply {
                this.latitude = latitude; this.longitude = longitude; time = System.currentTimeMillis()
            }
            shadowOf(app.getSystemService(Context.LOCATION_SERVICE) as LocationManager)
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, location)
        }
    }

    @Test
    fun regionBlockedBroadcastPlaysInOhioWithTheGeocodedLocation() {
        // The stub geocodes these coordinates to Columbus, OH 43215, as the assertions below
        // expect.
        deviceWithLocationServices(39.9612, -82.9988)

        val presentation = access(41) as BroadcastPresentation

        assertEquals(41L, presentation.broadcast.id)
        val location = presentation.location!!
        // The presentation carries the location that decided access, tagged with its source.
        assertEquals("location_services", location.source)
        assertEquals(listOf("43215", "Columbus", "franklin", "OH", "US"),
            listOf(location.postalCode, location.city, location.county, location.regionName, location.countryCode))
    }

    @Test
    fun regionBlockedBroadcastOutsideOhioShowsTheServersBlockMessage() {
        deviceWithLocationServices(40.4406, -79.9959)

        // Outside Ohio the alert passes on the server's block message for broadcast 41 unchanged.
        assertEquals(PresentAlertWithCustomMessage(BFAlertCode.geoBlockIsInGeoBlockedRegion, replayOhioOnly), access(41))
    }

    @Test
    fun wifiTriangulationDecidesBeforeTheIpAddress() {
        // The stub places the IP in Ohio; the Pittsburgh access point must win.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_WIFI_STATE)
        // A single access point with a strong signal, so the Wi-Fi lookup has one result to place.
        val accessPoint = ScanResult().apply { BSSID = "f4:f2:6d:51:9a:10"; level = -50 }
        shadowOf(app.getSystemService(Context.WIFI_SERVICE) as WifiManager).setScanResults(listOf(accessPoint))

        // Broadcast 3 allows every source. A block here means the Wi-Fi result was used ahead of
        // the IP, which the stub places in Ohio.
        assertEquals(PresentAlertWithCustomMessage(BFAlertCode.geoBlockIsInGeoBlockedRegion, ohioOnly), access(3))
    }

    @Test
    fun aNewRequestTakesOverFromOneWhoseGeoCheckIsPending() {
        deviceWithLocationServices(39.9612, -82.9988)
        // Broadcast 41 needs a geo check, while broadcast 1 is fetched as the free one that needs
        // none.
        val (inOhio, free) = broadcast(41) to broadcast(1)
        val viewModel = BroadcastAccessViewModel(client, app, "localhost")
        val outcomes = ArrayList<Any>()
        viewModel.presentBroadcastEvent.observeForever { outcomes.add(it) }
        viewModel.accessErrorEvent.observeForever { outcomes.add(it) }

        viewModel.checkBroadcastAccessStatus(inOhio, false, AuthenticationType.Token)
        // The second request is made before the first one's geo check can finish.
        viewModel.checkBroadcastAccessStatus(free, false, AuthenticationType.Token)
        // Lets the first request's geo check come back, which must then report nothing.
        val settled = System.currentTimeMillis() + 3_000
        // Waits a fixed wall-clock time rather than for an outcome, since the point is that no
        // late outcome arrives for broadcast 41.
        idleUntil { System.currentTimeMillis() > settled }
        // Exactly one presentation, for broadcast 1. An error outcome would fail the cast.
        assertEquals(listOf(1L), outcomes.map { (it as BroadcastPresentation).broadcast.id })
    }

    @Test
    fun withoutALocationTheServersBlockMessageIsShown() {
        // Location services allowed but no permission yet.
        shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_LOCATION, true)
        // The feature alone, without the permission, gives the permissions alert code with the
        // server's message.
        assertEquals(PresentAlertWithCustomMessage(BFAlertCode.geoBlockDeviceDoeNotHaveRequiredPermissions, replayOhioOnly), access(41))

        // Permitted, but the device knows no location.
        deviceWithLocationServices(null, null)
        // The permission granted here stays for the rest of the test.
        assertEquals(PresentAlertWithCustomMessage(BFAlertCode.geoBlockUndeterminedLocation, replayOhioOnly), access(41))

        // The VMAP allows no source at all.
        assertEquals(PresentAlertWithCustomMessage(BFAlertCode.geoBlockUndeterminedLocation,
            "This game is only available where your location can be confirmed in Ohio."), access(4))
    }

    @Test
    fun supportCodeShowsTheReceiversFindings() {
        // Telephony and fine location are granted but Wi-Fi state is not, which yields the
        // findings expected below.
        shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true)
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        val parent = startParentActivity()
        // level0/slot1 is the main screen's centre. The search screen is pushed as level1/slot1.
        parent.supportFragmentManager.findFragmentByTag("level0/slot1")!!.requireView()
            .findViewById<ImageButton>(R.id.searchButton).performClick()
        idleUntil { parent.supportFragmentManager.findFragmentByTag("level1/slot1")?.view != null }
        val titleEdit = parent.supportFragmentManager.findFragmentByTag("level1/slot1")!!.requireView()
            .findViewById<EditText>(R.id.titleEdit)

        titleEdit.setText("\$upport")
        titleEdit.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        idleUntil { parent.supportFragmentManager.findFragmentByTag("AlertDialog") != null }

        val alert = parent.supportFragmentManager.findFragmentByTag("AlertDialog") as DialogFragment
        assertEquals("Support", alert.requireArguments().getString(BFAlertDialog.KEY_TITLE))
        // The message lists the receiver's findings one per line, including the location providers
        // the shadow reports.
        assertEquals("Need permission to use wifi for location\nLocation services not available on device\nProviders: [gps, passive]",
            alert.requireArguments().getString(BFAlertDialog.KEY_MESSAGE))
    }

    /**
     * Builds every activity started after SplashActivity in turn, not only the ParentActivity,
     * until a ParentActivity is the current one.
     */
    private fun startParentActivity(): ParentActivity {
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        var current: Activity = Robolectric.buildActivity(SplashActivity::class.java, launch).setup().get()
        idleUntil(60_000) {
            shadowOf(app).nextStartedActivity?.let {
                @Suppress("UNCHECKED_CAST")
                current = Robolectric.buildActivity(Class.forName(it.component!!.className) as Class<Activity>, it).setup().get()
            }
            current is ParentActivity
        }
        return current as ParentActivity
    }
}
