/*
 * Checks the left-drawer menu and the screens it opens. Each test starts ParentActivity, opens the
 * drawer from the header's menu button, taps an entry by its text, and then checks the fragment on
 * top or the intent that was started. Started intents are taken one at a time from Robolectric's
 * queue, so each check reads the intent of the tap just before it. The stored Play Services
 * warning decides whether Edit Notifications is offered, and notification topics are read back
 * from SettingsManager.
 */
package com.brivaza.bfandroid

import android.content.Intent
import android.view.View
import android.widget.ExpandableListView
import android.widget.ListView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.brivaza.bfandroid.ui.activity.ParentActivity
import com.brivaza.bfandroid.ui.activity.UserLoginActivity
import com.brivaza.bfandroid.ui.fragment.AboutFragment
import com.brivaza.bfandroid.ui.fragment.ContentContainerFragment
import com.brivaza.bfandroid.ui.fragment.EditNotificationsFragment
import com.brivaza.bfandroid.ui.fragment.EditSitesFragment
import com.brivaza.bfandroid.ui.fragment.InformationFragment
import com.brivaza.bfandroid.ui.fragment.MenuFragment
import com.brivaza.bfsdk.SettingsManager
import com.brivaza.idleUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The menu, Edit Notifications, About and the info panel. */
@RunWith(RobolectricTestRunner::class)
class MenuScreensTest {

    private lateinit var parent: ParentActivity

    /**
     * nextStartedActivity removes the intent it returns, so each call gives the next one started,
     * or null.
     */
    private fun nextStarted(): Intent? = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity

    private fun menuList() = parent.top<MenuFragment>(0).requireView().findViewById<RecyclerView>(R.id.menuRecyclerView)

    /** Opens the left drawer with the header's menu button and taps the menu entry [title]. */
    private fun tapMenu(title: String) {
        // Checks that the drawer opens from the menu button and closes again after an entry is
        // tapped; the tap goes to the text's parent row.
        parent.top<ContentContainerFragment>(1).requireView().findViewById<View>(R.id.menuButton).performClick()
        parent.drawFrames()
        assertTrue(parent.isLeftDrawerOpen)
        menuList().withText(title)!!.let { (it.parent as View).performClick() }
        parent.drawFrames()
        assertFalse(parent.isLeftDrawerOpen)
    }

    /** Taps a menu entry that pushes a screen; returns it once it is on top. */
    private inline fun <reified T : Fragment> openFromMenu(title: String): T {
        // inline and reified because is T needs T at run time; the wait covers screens that are
        // pushed asynchronously.
        tapMenu(title)
        idleUntil { parent.top<Fragment>(1) is T }
        return parent.top(1)
    }

    private fun back() {
        // Waits until the root container is back on top, so the next tapMenu finds its menu
        // button.
        parent.popContent()
        idleUntil { parent.top<Fragment>(1) is ContentContainerFragment }
    }

    @Test
    fun menuListsTheSettingsLoginAndLinksAndEachOpensItsScreenOrLink() {
        parent = startParentActivity()
        parent.layOut()
        // Play Services are missing under Robolectric: the start warned the user, so notifications
        // editing is not offered.
        assertEquals(listOf("Settings", "Edit Teams", "About", "Login", "Links", "Tickets", "Team Store"), menuList().texts())

        // Each screen is opened and then popped, so the next entry is tapped from the root.
        openFromMenu<EditSitesFragment>("Edit Teams")
        back()
        openFromMenu<AboutFragment>("About")
        back()
        // Login starts UserLoginActivity instead of pushing a fragment.
        tapMenu("Login")
        assertEquals(UserLoginActivity::class.java.name, nextStarted()!!.component!!.className)
        tapMenu("Team Store")
        assertEquals("https://store.example.com/eagles", nextStarted()!!.dataString)

        // The logo in the menu opens the vendor's page.
        parent.top<MenuFragment>(0).requireView().findViewById<View>(R.id.logoButton).performClick()
        assertEquals("https://www.vendor.example/", nextStarted()!!.dataString)
    }

    @Test
    fun playServicesWarningStaysInForceOnTheNextStart() {
        // The first start records the warning. The second start reads the same stored settings, so
        // it must not offer the entry either.
        startParentActivity()
        parent = startParentActivity()
        parent.layOut()
        assertFalse("Edit Notifications" in menuList().texts())
    }

    @Test
    fun tappingASectionSubscribesItsTopicAndSelectAllCoversTheSite() {
        // A device with Play Services: the start leaves the warning flag clear.
        parent = startParentActivity { SettingsManager.saveUserWarnedAboutGooglePlayServices(RuntimeEnvironment.getApplication(), false) }
        val screen = openFromMenu<EditNotificationsFragment>("Edit Notifications")
        val list = screen.requireView().findViewById<ExpandableListView>(R.id.editNotificationsExpandableListView)
        parent.layOut()
        // Groups are sites in title order. Expanding the first shows Select All, then its sections
        // in title order.
        assertEquals(listOf("Eagles Basketball", "Eagles Football", "Fine Arts"), list.texts())
        list.expandGroup(0)
        parent.layOut()
        assertEquals(listOf("Eagles Basketball", "Select All", "Junior Varsity", "Performances", "Varsity"), list.texts().take(5))

        // Lays out before and after each tap because expanding and checking change the attached
        // children; the id passed is 0.
        val tap = { row: Int -> parent.layOut(); list.performItemClick(list.getChildAt(row), row, 0); parent.layOut() }
        val topics = { SettingsManager.fetchNotificationTopics(parent) }
        // Row 4 is Varsity: one topic is stored and its check icon shows.
        tap(4)
        assertEquals(listOf("localhost.2.1"), topics())
        assertEquals(View.VISIBLE, list.getChildAt(4).findViewById<View>(R.id.checkIcon).visibility)
        // Row 1, Select All, subscribes all three sections. The order is not asserted, hence the
        // set. The label then changes to Deselect All.
        tap(1)
        assertEquals(setOf("localhost.2.1", "localhost.2.2", "localhost.2.3"), topics().toSet())
        assertEquals("Deselect All", list.texts()[1])
        // Deselect All clears every topic, including the one tapped on its own.
        tap(1)
        assertEquals(emptyList<String>(), topics())
    }

    @Test
    fun aboutRowsOpenTheContactPagePhoneMailAndStore() {
        parent = startParentActivity()
        val about = openFromMenu<AboutFragment>("About").requireView().findViewById<ListView>(R.id.aboutListView)
        parent.layOut()
        // The app's label, which appears in App Info and as Rate this App's detail.
        val label = parent.applicationInfo.loadLabel(parent.packageManager).toString()
        // Six rows, each a title followed by its detail.
        assertEquals(listOf(
            "Support Url", "https://eagles.example.com/contact", "Call Support", "+1-614-555-0100",
            "Email Support", "media@eagles.example.com", "Copyright", "\u00a9 2026 Eagles Athletics",
            "App Info", "$label, v3.1.14", "Rate this App", label), about.texts())

        val started = listOf(0, 1, 2, 5).map { row ->
            about.performItemClick(about.getChildAt(row), row, 0)
            nextStarted()!!.let { "${it.action} ${it.dataString}" }
        }
        assertEquals(listOf(
            "${Intent.ACTION_VIEW} https://eagles.example.com/contact",
            "${Intent.ACTION_DIAL} tel:+1-614-555-0100",
            "${Intent.ACTION_SENDTO} mailto:media@eagles.example.com",
            "${Intent.ACTION_VIEW} market://details?id=${parent.packageName}"), started)
    }

    @Test
    fun infoButtonOpensTheRightDrawerWithTheScreensInformation() {
        parent = startParentActivity()
        // The info button on the About screen opens the right drawer.
        openFromMenu<AboutFragment>("About").requireView().findViewById<View>(R.id.infoButton).performClick()
        parent.drawFrames()
        assertTrue(parent.isRightDrawerOpen)
        // InformationFragment in the right drawer shows a title and the screen's information text.
        assertEquals(listOf("Information", "About the Eagles network."), parent.top<InformationFragment>(2).requireView().texts())
    }
}
