/*
 * Checks that SettingsManager keeps the stored login, favored sites and seek positions separately
 * for each domain, so two domains on one device never see each other's values. It also checks that
 * BFApplication.resetCache for one domain empties the cache directory and clears only that
 * domain's settings, while the device GUID survives. Values are written through the save methods
 * and read back through the fetch methods, once before the reset and once after it.
 */
package com.brivaza.bfsdk

import org.robolectric.RuntimeEnvironment
import com.brivaza.bfcommon.BFApplication
import com.brivaza.bfsdk.models.api.AppAuthTokenUser
import com.google.gson.Gson
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SettingsManagerTest {

    private val context = RuntimeEnvironment.getApplication()

    /**
     * The token user is parsed by Gson from server-shaped JSON, so its expiry goes through the
     * same parsing as a real login. Every call uses the same expiry.
     */
    private fun tokenUser(token: String): AppAuthTokenUser =
        Gson().fromJson("""{"token":"$token","expires":"2030-01-01T12:00:00Z"}""", AppAuthTokenUser::class.java)

    @Test
    fun eachDomainKeepsItsOwnSettingsAndResetDropsOnlyThatDomain() {
        val here = "localhost"
        val other = "localhost:8443"
        // The GUID is read before anything is saved, so the last assertion can show that the reset
        // did not make a new one.
        val guid = SettingsManager.getGUID(context)
        SettingsManager.saveLoggedInAppAuthTokenUser(context, tokenUser("here-token"), here)
        SettingsManager.saveLoggedInAppAuthTokenUser(context, tokenUser("other-token"), other)
        SettingsManager.saveFavoredSite(context, 3, here)
        SettingsManager.saveFavoredSite(context, 1, other)
        SettingsManager.saveBroadcastSeekPosition(context, 90_000, 10, here)

        val stored = SettingsManager.fetchLoggedInAppAuthTokenUser(context, here)!!
        assertEquals("here-token", stored.token)
        // A fresh token user with an empty token supplies the expected expiry, so the parsed dates
        // are compared directly.
        assertEquals(tokenUser("").expires, stored.expires)
        assertEquals(listOf(3L), SettingsManager.fetchFavoredSites(context, here))
        assertEquals(listOf(1L), SettingsManager.fetchFavoredSites(context, other))
        assertEquals(90_000L, SettingsManager.fetchBroadcastSeekPosition(context, 10, here))
        // Nothing was saved for this broadcast under the other domain, so the fetch reads back 0
        // there.
        assertEquals(0L, SettingsManager.fetchBroadcastSeekPosition(context, 10, other))

        // The developer "cache reset" empties the cache directory and this domain's settings.
        File(context.cacheDir, "images").mkdirs()
        // The file sits in a subdirectory, so the empty listing below shows that the reset removes
        // directories as well as files.
        File(context.cacheDir, "images/1.png").writeText("x")
        BFApplication.resetCache(here)

        assertEquals(0, context.cacheDir.listFiles()!!.size)
        assertNull(SettingsManager.fetchLoggedInAppAuthTokenUser(context, here))
        assertEquals(emptyList<Long>(), SettingsManager.fetchFavoredSites(context, here))
        assertEquals(0L, SettingsManager.fetchBroadcastSeekPosition(context, 10, here))
        assertEquals("other-token", SettingsManager.fetchLoggedInAppAuthTokenUser(context, other)!!.token)
        assertEquals(listOf(1L), SettingsManager.fetchFavoredSites(context, other))
        assertEquals(guid, SettingsManager.getGUID(context))
    }
}
