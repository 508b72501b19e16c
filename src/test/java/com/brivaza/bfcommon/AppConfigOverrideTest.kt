/*
 * Loads the stub's release config and redirect config through BFClientAPI and checks, platform by
 * platform, which of them carry a config override and which meet a minimum version. Version is
 * also checked separately: a version code converts to a dotted name, and versions order by number
 * with missing parts taken as zero.
 */
package com.brivaza.bfcommon

import com.brivaza.bfsdk.clientapi.BFClientAPI
import com.brivaza.bfsdk.clientapi.Callback
import com.brivaza.bfsdk.models.appconfig.BFAppConfig
import com.brivaza.idleUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * The rules SplashActivity follows when it loads the app config: a device override for
 * this platform replaces the config, else a met minimum version sends it to the redirect config;
 * and the Version ordering the minimum-version rule rests on.
 */
@RunWith(RobolectricTestRunner::class)
class AppConfigOverrideTest {
    private val app = RuntimeEnvironment.getApplication()

    /**
     * Requests the config and polls until the callback has stored it. The first response ends the
     * wait.
     */
    private fun load(url: String): BFAppConfig {
        var config: BFAppConfig? = null
        BFClientAPI(app, "localhost").getAppConfig(url, object : Callback<BFAppConfig> {
            override fun onResponse(response: BFAppConfig) { config = response }
            override fun onFailure(t: Throwable) = throw t
        })
        idleUntil { config != null }
        return config!!
    }

    @Test
    fun deviceOverrideIsPerPlatformAndAMetMinimumVersionLeadsToTheRedirectConfig() {
        val release = load(BootStrapConfig.getAppConfigURL(ConfigType.Release, app))
        // The phone and Fire platforms have no override in the release config. Only the TV
        // platforms are sent to the LiveLinear config.
        assertNull(release.getAppConfigOverride("android"))
        assertNull(release.getAppConfigOverride("fire"))
        assertEquals("https://localhost/config/livelinear.json", release.getAppConfigOverride("androidtv").toString())
        assertEquals("https://localhost/config/livelinear.json", release.getAppConfigOverride("firetv").toString())

        // 310301140 is the code for 3.1.14, as the next test asserts. With it the minimum version
        // is met on android and fire, but not on androidtv.
        assertTrue(release.meetsVersionOverride(310301140, "android"))
        assertTrue(release.meetsVersionOverride(310301140, "fire"))
        assertFalse(release.meetsVersionOverride(310301140, "androidtv"))

        val redirectURL = BootStrapConfig.getAppConfigURL(ConfigType.Redirect, app)
        assertEquals("https://localhost/config/redirectapp.json", redirectURL)
        val redirected = load(redirectURL)
        // The redirect config has neither an override nor a met minimum for android, so a load
        // that follows these rules stops at it.
        assertNull(redirected.getAppConfigOverride("android"))
        assertFalse(redirected.meetsVersionOverride(310301140, "android"))
    }

    @Test
    fun versionsOrderByNumberAndTheVersionCodeNamesItsVersion() {
        assertEquals("3.1.14", Version.convertVersionCodeToName(310301140))
        assertEquals(0, Version(310301140).compareTo(Version("3.1.14")))
        assertTrue(Version(310301140) > Version("3.1.13"))
        assertTrue(Version(310301140) < Version("3.1.15"))

        val names = listOf("3.10.0", "3.1.14", "3.9", "3.1.9", "3.1", "10")
        // The ordering is numeric per part: "3.9" comes before "3.10.0", and "10" comes last,
        // where plain string order would put it first. Short names are padded, so "3.1" prints as
        // "3.1.0".
        assertEquals(listOf("3.1.0", "3.1.9", "3.1.14", "3.9.0", "3.10.0", "10.0.0"),
            names.map { Version(it) }.sorted().map { it.toString() })
    }
}
