/*
 * Opens footer tabs of the main screen and checks the news row and the embedded-app row. News
 * text, images and embedded configs load asynchronously, so results are awaited with idleUntil
 * after laying out. An embedded app pushes a ContentContainerFragment keyed by its config URL.
 * BFApplication.navigationLocked is checked to be set while such a push is pending and to be clear
 * once it has ended, whether it succeeded or failed.
 */
package com.brivaza.bfandroid

import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.RadioGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.brivaza.bfandroid.ui.activity.ParentActivity
import com.brivaza.bfandroid.ui.fragment.CellContainerFragment
import com.brivaza.bfandroid.ui.fragment.ContentContainerFragment
import com.brivaza.bfandroid.ui.fragment.EmbeddedAppCellContainerFragment
import com.brivaza.bfandroid.ui.fragment.NewsCellContainerFragment
import com.brivaza.bfcommon.BFApplication
import com.brivaza.idleUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The news row and the embedded apps, driven from the main screen on the stub's config. */
@RunWith(RobolectricTestRunner::class)
class ContentRowsTest {

    /**
     * lateinit, so openTab may be called only after a test has started the activity.
     */
    private lateinit var parent: ParentActivity

    /** Taps the footer tab [title] of the top content container and returns its cell container. */
    private inline fun <reified T : CellContainerFragment> openTab(title: String): T {
        // Always the container on top, so after an embedded push the tab is taken from the pushed
        // screen.
        val container = parent.top<ContentContainerFragment>(1)
        container.requireView().findViewById<RadioGroup>(R.id.footer).withText(title)!!.performClick()
        // single() requires exactly one cell container of type T under that container.
        return container.childFragmentManager.fragments.filterIsInstance<T>().single()
    }

    private fun CellContainerFragment.recycler() = requireView().findViewById<RecyclerView>(R.id.containerRecyclerView)

    private fun CellContainerFragment.message() = requireView().findViewById<TextView>(R.id.containerMessage).text.toString()

    @Test
    fun newsRowListsTheFeedByDayWithImagesAndOpensALinkInACustomTab() {
        parent = startParentActivity()
        val news = openTab<NewsCellContainerFragment>("News")
        // Seven texts: three day headers and four items.
        idleUntil { parent.layOut(); news.recycler().texts().size == 7 }

        assertEquals(listOf(
            "December 16, 2026", "Eagles clinch the regional title", "Basketball schedule released",
            "December 05, 2026", "Winter concert recap",
            "December 04, 2026", "Booster club meeting moved"), news.recycler().texts())
        // The enclosure (rows 1, 2) or the item's own image (row 4) replaces the 160x90 placeholder
        // (the feed's 1x1 pictures are scaled to the view); the item without either keeps it.
        val images = { news.recycler().run { (0 until childCount).map { getChildAt(it).findViewById<ImageView>(R.id.newsImage) } } }
        // Header rows have no newsImage, hence filterNotNull. The wait ends when three of the four
        // images are no longer the 160-wide placeholder.
        idleUntil { parent.layOut(); images().filterNotNull().count { it.drawable.intrinsicWidth != 160 } == 3 }
        // Child 6 is the last item, Booster club meeting moved, which keeps the placeholder.
        assertEquals(160, images()[6]!!.drawable.intrinsicWidth)

        // Child 4 is Winter concert recap (the children run header, item, item, header, item,
        // header, item); its link is started as an ACTION_VIEW intent.
        news.recycler().getChildAt(4).performClick()
        val tab = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, tab.action)
        assertEquals("https://eagles.example.com/news/winter-concert", tab.dataString)
    }

    @Config(qualifiers = "de")
    @Test
    fun newsRowReadsTheFeedsEnglishDatesOnADeviceInAnotherLanguage() {
        parent = startParentActivity()
        val news = openTab<NewsCellContainerFragment>("News")
        idleUntil { parent.layOut(); news.recycler().texts().size == 7 }
        // The month name follows the German locale, the English feed date was still read, and the
        // pattern keeps its English order.
        assertEquals("Dezember 16, 2026", news.recycler().texts()[0])
    }

    @Test
    fun embeddedAppPushesItsOwnContentContainerWhoseBadFeedShowsNoNews() {
        parent = startParentActivity()
        val apps = openTab<EmbeddedAppCellContainerFragment>("Schools")
        parent.layOut()
        // Each embedded app is listed by its name.
        assertEquals(listOf("Riverside Hawks", "Lakeside Herons"), apps.recycler().texts())

        apps.recycler().getChildAt(0).performClick()
        // Waits until a new container has replaced the apps' parent on top.
        idleUntil { parent.top<androidx.fragment.app.Fragment>(1) !== apps.parentFragment }
        val pushed = parent.top<ContentContainerFragment>(1)
        // The lock is released once the push is done.
        assertFalse(BFApplication.navigationLocked)
        assertEquals("Riverside Hawks", pushed.requireView().findViewById<TextView>(R.id.headerTitle).text.toString())
        // The pushed screen's view model is keyed by the embedded config URL.
        assertEquals("https://localhost/config/embedded.json", pushed.requireArguments().getString("ViewModelKey"))

        val news = openTab<NewsCellContainerFragment>("Hawks News")
        // The bad feed gives the empty message and no items.
        idleUntil { news.message() == "No News" }
        assertEquals(0, news.recycler().adapter!!.itemCount)
    }

    @Test
    fun embeddedAppWhoseConfigFailsToLoadAlertsAndUnlocks() {
        parent = startParentActivity()
        val apps = openTab<EmbeddedAppCellContainerFragment>("Schools")
        parent.layOut()
        apps.recycler().getChildAt(1).performClick()
        // The lock is set as soon as the tap is handled, before any reply arrives.
        assertTrue(BFApplication.navigationLocked)

        idleUntil { alertIn(apps.parentFragmentManager) != null }
        // L106, the same code as the app-config failure at start.
        assertTrue(alertIn(apps.parentFragmentManager)!!.second!!.endsWith("(L106)"))
        assertFalse(BFApplication.navigationLocked)
        // Its loading icon is hidden again, and nothing was pushed.
        assertEquals(View.INVISIBLE, apps.recycler().getChildAt(1).findViewById<View>(R.id.loadingIcon).visibility)
        assertTrue(parent.top<androidx.fragment.app.Fragment>(1) === apps.parentFragment)
    }
}
