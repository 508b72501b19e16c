/*
 * Drives the main screen built from the stub's config. Each test starts ParentActivity in UTC,
 * finds the root ContentContainerFragment and its cell-container children, and reads views back
 * from their RecyclerViews. Results that depend on the network are awaited with idleUntil, and
 * cells are read after parent.layOut() because lookups through childCount only see attached
 * children. Favourites are checked through SettingsManager under the domain they were saved for,
 * and switching the client's domain through BFApplication makes loads fail. The root container is
 * looked up again whenever a push or pop may have replaced it.
 */
package com.brivaza.bfandroid

import android.view.View
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ListView
import android.widget.RadioGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.brivaza.bfandroid.ui.activity.ParentActivity
import com.brivaza.bfandroid.ui.fragment.BroadcastCellContainerFragment
import com.brivaza.bfandroid.ui.fragment.CellContainerFragment
import com.brivaza.bfandroid.ui.fragment.ContentContainerFragment
import com.brivaza.bfandroid.ui.fragment.EditSitesFragment
import com.brivaza.bfandroid.ui.fragment.MenuFragment
import com.brivaza.bfandroid.ui.fragment.SearchFragment
import com.brivaza.bfandroid.ui.fragment.SearchResultsFragment
import com.brivaza.bfandroid.ui.fragment.SiteCellContainerFragment
import com.brivaza.bfcommon.BFApplication
import com.brivaza.bfsdk.SettingsManager
import com.brivaza.bfsdk.viewmodels.ContentViewModel
import com.brivaza.bfsdk.viewmodels.ContentViewModelStatus
import com.brivaza.idleUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.util.TimeZone

/** The broadcast row, the tabs, the site row and its favourites, opening a site, and Edit Sites. */
@RunWith(RobolectricTestRunner::class)
class BroadcastRowAndSitesTest {

    private lateinit var parent: ParentActivity
    private val context get() = RuntimeEnvironment.getApplication()

    /**
     * Set before startParentActivity, so the first headers formatted at start already use UTC.
     * TimeZone.setDefault changes the default for the whole JVM.
     */
    @Before
    fun start() {
        // Date headers are formatted in the default zone; the stub's dates are UTC.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"))
        parent = startParentActivity()
    }

    /**
     * A function rather than a stored value: after a push or pop it returns the current container,
     * which the back-navigation check compares by identity.
     */
    private fun container() = parent.top<ContentContainerFragment>(1)

    /**
     * single() fails unless exactly one child is of type T. That is why the playlist site, which
     * has two broadcast rows, uses first() instead.
     */
    private inline fun <reified T : CellContainerFragment> ContentContainerFragment.row(): T =
        childFragmentManager.fragments.filterIsInstance<T>().single()

    private fun ContentContainerFragment.footer() = requireView().findViewById<RadioGroup>(R.id.footer)

    private fun CellContainerFragment.recycler() = requireView().findViewById<RecyclerView>(R.id.containerRecyclerView)

    private fun CellContainerFragment.message() = requireView().findViewById<TextView>(R.id.containerMessage).text.toString()

    /** What the swipe gesture ends in: the listener the fragment gave its SwipeRefreshLayout. */
    private fun CellContainerFragment.pullToRefresh() {
        val layout = requireView().findViewById<SwipeRefreshLayout>(R.id.containerRefreshLayout)
        // setRefreshing on the layout would not call the listener, so the private mListener field
        // is read by reflection and onRefresh is called directly. If the androidx library renames
        // that field, getDeclaredField throws NoSuchFieldException.
        val field = SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
        (field.get(layout) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
    }

    /** The laid-out cell of the row whose title view shows [title]. */
    private fun RecyclerView.cell(title: String, titleId: Int = R.id.broadcastTitle): View =
        (0 until childCount).map { getChildAt(it) }.first { it.findViewById<TextView>(titleId)?.text == title }

    /**
     * mapNotNull skips children without the given title view, such as day headers in a broadcast
     * row. Only attached children are read, so off-screen cells are missing.
     */
    private fun titles(rv: RecyclerView, titleId: Int) =
        (0 until rv.childCount).mapNotNull { rv.getChildAt(it).findViewById<TextView>(titleId)?.text?.toString() }

    /**
     * Waits until the top fragment is no longer below and has resumed, so the push has completed,
     * then returns it as the new container.
     */
    private fun pushedOver(below: Fragment): ContentContainerFragment {
        idleUntil { parent.top<Fragment>(1) !== below && parent.top<Fragment>(1).isResumed }
        return container()
    }

    @Test
    fun broadcastRowGroupsByDayWithSectionLiveLockAndRegionAndLoadsTheNextPageOnScroll() {
        val games = container().row<BroadcastCellContainerFragment>()
        val rv = games.recycler()
        // The first page arrives asynchronously, so every pass lays out until at least one cell is
        // attached.
        idleUntil { parent.layOut(); rv.childCount > 0 }

        // Newest day first. Each day header is followed by its cells' texts: title, then section,
        // with a LIVE label before the title of a live broadcast.
        assertEquals(listOf(
            "March 14, 2027", "Spring Musical", "Performances",
            "January 08, 2027", "Eagles vs Bears", "Varsity",
            "December 17, 2026", "LIVE", "Championship: Eagles vs Rams", "Varsity",
            "LIVE", "Regional Final: Eagles vs Tigers", "Varsity"), rv.texts().take(13))
        // Gives the visibilities of lockLayout and regionLockedIcon, in that order, for the cell
        // with the given title.
        val visibility = { title: String -> rv.cell(title).let { c -> listOf(R.id.lockLayout, R.id.regionLockedIcon).map { c.findViewById<View>(it).visibility } } }
        // Both broadcasts are live. The championship shows the lock layout and hides the region
        // icon; the regional final hides the lock layout as INVISIBLE, keeping its space, and
        // shows the region icon.
        assertEquals(listOf(View.VISIBLE, View.GONE), visibility("Championship: Eagles vs Rams"))
        assertEquals(listOf(View.INVISIBLE, View.VISIBLE), visibility("Regional Final: Eagles vs Tigers"))
        // Page 1 holds 25 of the 34 broadcasts; 24 placeholder cells stand for the pages to come.
        val headers = (0 until rv.adapter!!.itemCount).count { rv.adapter!!.getItemViewType(it) == 0 }
        assertEquals(25 + headers + 24, rv.adapter!!.itemCount)

        // Each pass scrolls 2000 px and lays out, until a broadcast from a later page is attached,
        // which shows that scrolling loaded the next page.
        idleUntil { rv.scrollBy(0, 2000); parent.layOut(); "Eagles vs Dragons" in rv.texts() }
        val rows = rv.adapter!!.itemCount
        val allHeaders = (0 until rows).count { rv.adapter!!.getItemViewType(it) == 0 }
        // With every page in, the items other than headers are exactly the 34 broadcasts, so no
        // placeholders remain.
        assertEquals(34, rows - allHeaders)
        // dropLast(2) skips the final cell's title and section, which leaves its day header: the
        // oldest date.
        assertEquals("October 04, 2026", rv.texts().dropLast(2).last())
    }

    @Test
    fun failedBroadcastLoadAlertsAndPullToRefreshReloads() {
        val games = container().row<BroadcastCellContainerFragment>()
        // Waits for the first load, so the refresh below replaces content that is already there.
        idleUntil { games.recycler().adapter!!.itemCount > 0 }

        // This changes a global setting; it is set back to localhost below, so the reload reaches
        // the stub again.
        BFApplication.setClientWithDomain("localhost:1") // nothing listens there
        games.pullToRefresh()
        idleUntil { alertIn(games.parentFragmentManager) != null }
        assertEquals("There was an issue loading some broadcasts. Please refresh and try again. (L100)",
            alertIn(games.parentFragmentManager)!!.second)
        // A failed refresh empties the row and shows the empty-row message instead of keeping the
        // earlier cells.
        assertEquals("No Games", games.message())
        assertEquals(0, games.recycler().adapter!!.itemCount)

        BFApplication.setClientWithDomain("localhost")
        games.pullToRefresh()
        idleUntil { parent.layOut(); "Spring Musical" in games.recycler().texts() }
        // A successful reload clears the message again.
        assertEquals("", games.message())
    }

    @Test
    fun aBroadcastSearchWithNoMatchShowsNoGames() {
        val root = container()
        // Opens SearchFragment from the root header; the wait below also requires it to be
        // resumed, so its view exists.
        root.requireView().findViewById<ImageButton>(R.id.searchButton).performClick()
        idleUntil { parent.top<Fragment>(1) is SearchFragment && parent.top<Fragment>(1).isResumed }
        val search = parent.top<SearchFragment>(1).requireView()
        search.findViewById<EditText>(R.id.titleEdit).setText("no such game")
        // The search screen's own button has the same searchButton id as the header's.
        search.findViewById<View>(R.id.searchButton).performClick()
        idleUntil { parent.top<Fragment>(1) is SearchResultsFragment }

        val results = parent.top<SearchResultsFragment>(1)
        // The results row may not have been added yet, so the child list is awaited before
        // single().
        idleUntil { results.childFragmentManager.fragments.isNotEmpty() }
        val games = results.childFragmentManager.fragments.single() as BroadcastCellContainerFragment
        // An empty result still arrives asynchronously; the message, not the item count, shows
        // that it has.
        idleUntil { games.message() == "No Games" }
        assertEquals(0, games.recycler().adapter!!.itemCount)
    }

    @Test
    fun oneTabPerSupportedRowAndATapBringsItsContainerToTheFront() {
        val root = container()
        val footer = root.footer()
        assertEquals(View.VISIBLE, footer.visibility)
        // The Settings row has no tab.
        assertEquals(listOf("Games", "Teams", "News", "Schools"), footer.texts())
        val rows = root.childFragmentManager.fragments.map { it as CellContainerFragment }
        // The front container is the one whose view has elevation 1000. Rows are in tab order, so
        // Games is 0, Teams 1 and News 2.
        val front = { rows.indexOfFirst { it.requireView().elevation == 1000f } }
        assertEquals(0, front())

        footer.withText("News")!!.performClick()
        assertEquals(2, front())
        // Only one container is raised at a time; the previous front one is lowered when another
        // tab is tapped.
        assertEquals(1, rows.count { it.requireView().elevation == 1000f })
        footer.withText("Teams")!!.performClick()
        assertEquals(1, front())
    }

    @Test
    fun siteRowSortsByTitleWithFavouritesFirstAndTheStarTogglesAFavouriteOfTheDomain() {
        val root = container()
        root.footer().withText("Teams")!!.performClick()
        val sites = root.row<SiteCellContainerFragment>()
        val rv = sites.recycler()
        parent.layOut()
        // Sorted by title, since there are no favourites yet.
        assertEquals(listOf("Eagles Basketball", "Eagles Football", "Fine Arts"), titles(rv, R.id.siteTitle))

        // A lambda, so each call finds the cell again; the rows are rebound and reordered after
        // the refresh.
        val star = { rv.cell("Fine Arts", R.id.siteTitle).findViewById<ImageButton>(R.id.heart) }
        star().performClick()
        // Fine Arts is site 3. Its favourite is stored under localhost only; the read for the
        // other domain stays empty.
        assertEquals(listOf(3L), SettingsManager.fetchFavoredSites(context, "localhost"))
        assertEquals(emptyList<Long>(), SettingsManager.fetchFavoredSites(context, "other.example"))
        // createdFromResId names the drawable resource behind the star's background.
        assertEquals(R.drawable.star_filled, shadowOf(star().background).createdFromResId)

        // Tapping the star does not reorder the row. After the refresh, Fine Arts, now a
        // favourite, sorts before the others.
        sites.pullToRefresh()
        parent.layOut()
        assertEquals(listOf("Fine Arts", "Eagles Basketball", "Eagles Football"), titles(rv, R.id.siteTitle))

        star().performClick()
        // A second tap removes the favourite.
        assertEquals(emptyList<Long>(), SettingsManager.fetchFavoredSites(context, "localhost"))
        assertEquals(R.drawable.star_unfilled, shadowOf(star().background).createdFromResId)
    }

    @Test
    fun tappingASitePushesItsContainerAndBackPopsIt() {
        val root = container()
        root.footer().withText("Teams")!!.performClick()
        val sites = root.row<SiteCellContainerFragment>()
        parent.layOut()

        sites.recycler().cell("Eagles Football", R.id.siteTitle).performClick()
        // Eagles Football is site 1; its screen is pushed over root.
        val football = pushedOver(root)
        val view = football.requireView()
        assertEquals("Eagles Football", view.findViewById<TextView>(R.id.headerTitle).text.toString())
        assertEquals(View.VISIBLE, view.findViewById<View>(R.id.backButton).visibility)
        // A pushed screen shows Back in place of the menu button.
        assertEquals(View.GONE, view.findViewById<View>(R.id.menuButton).visibility)
        // One row: no footer.
        assertEquals(View.GONE, football.footer().visibility)
        val rv = football.row<BroadcastCellContainerFragment>().recycler()
        // The site's broadcasts load after the push, so the test waits for cells.
        idleUntil { parent.layOut(); rv.childCount > 0 }
        // Only the site's broadcasts (site 1), newest first.
        assertEquals(listOf("Championship: Eagles vs Rams", "Regional Final: Eagles vs Tigers", "Eagles vs Lions"),
            titles(rv, R.id.broadcastTitle).take(3))

        view.findViewById<View>(R.id.backButton).performClick()
        // Back pops the pushed container: root is current and resumed again, and no fragment is
        // left under the tag level1/slot1.
        idleUntil { container() === root && root.isResumed }
        assertEquals(null, parent.supportFragmentManager.findFragmentByTag("level1/slot1"))
        assertTrue(root.requireView().isShown)

        // A playlist site gets one row per playlist, each in playlist order.
        parent.layOut()
        // Layout is redone first, so the site cells are attached again before the tap.
        sites.recycler().cell("Fine Arts", R.id.siteTitle).performClick()
        val arts = pushedOver(root)
        assertEquals(listOf("Concerts", "Theatre"), arts.footer().texts())
        // first() rather than row(): the screen holds one broadcast row per playlist, and row()
        // requires exactly one.
        val concerts = arts.childFragmentManager.fragments.first() as BroadcastCellContainerFragment
        idleUntil { parent.layOut(); concerts.recycler().childCount > 0 }
        assertEquals(listOf("Jazz Night", "Winter Concert"), titles(concerts.recycler(), R.id.broadcastTitle))
    }

    @Test
    fun twoSiteScreensOnOneConfigKeepTheirOwnTitleAndSite() {
        // The root view model is found through the container's arguments, which carry its key.
        val root = BFApplication.getViewModelFromBundle(container().requireArguments())
        // The two view models share the root appConfig but get their own keys, site1 and site2,
        // and each is configured for one site.
        val screens = root.sites.take(2).map { site ->
            ContentViewModel(BFApplication.getClientAPIInstance(context), context, root.appConfig, "site${site.id}")
                .apply { configureForSite(site) }
        }
        // Both configure asynchronously; the wait ends when both report Finished.
        idleUntil { screens.all { it.status.value == ContentViewModelStatus.Finished } }
        // Each layout's mobile title is its own site's title, and its first row searches only that
        // site's id, so configuring one did not overwrite the other.
        assertEquals(root.sites.take(2).map { it.title to listOf(it.id) },
            screens.map { it.layout.mobileTitle to it.layout.rows[0].broadcastSearchParams.siteIds })
    }

    @Config(qualifiers = "ldpi")
    @Test
    fun aLowDensityScreenGetsOneColumnPerFullCellWidth() {
        val grid = container().row<BroadcastCellContainerFragment>().recycler().layoutManager as GridLayoutManager
        // Robolectric's 320 dp wide screen holds one 280 dp cell.
        assertEquals(1, grid.spanCount)
    }

    @Test
    fun editSitesFromTheMenuListsEverySiteAndATapTogglesAStoredFavourite() {
        val menu = parent.top<MenuFragment>(0)
        parent.layOut()
        val menuList = menu.requireView().findViewById<RecyclerView>(R.id.menuRecyclerView)
        (menuList.withText("Edit Teams")!!.parent as View).performClick()
        // Tapping the text's parent row opens Edit Sites; the wait also requires the screen to be
        // resumed, so its view can be read.
        idleUntil { parent.top<Fragment>(1) is EditSitesFragment && parent.top<Fragment>(1).isResumed }

        val edit = parent.top<EditSitesFragment>(1).requireView()
        assertEquals("Edit Teams", edit.findViewById<TextView>(R.id.headerTitle).text.toString())
        val list = edit.findViewById<ListView>(R.id.editSitesListView)
        parent.layOut()
        // Every site is listed by title, and all are unchecked because none is a favourite.
        assertEquals(listOf("Eagles Basketball", "Eagles Football", "Fine Arts"), list.texts())
        val checks = { (0 until list.childCount).map { list.getChildAt(it).findViewById<View>(R.id.checkIcon).visibility } }
        assertEquals(listOf(View.INVISIBLE, View.INVISIBLE, View.INVISIBLE), checks())

        // Position 1 is Eagles Football, site 1, so the stored favourites become [1] and only its
        // check icon shows.
        list.performItemClick(list.getChildAt(1), 1, 1)
        parent.layOut()
        assertEquals(listOf(1L), SettingsManager.fetchFavoredSites(context, "localhost"))
        assertEquals(listOf(View.INVISIBLE, View.VISIBLE, View.INVISIBLE), checks())

        // Tapping the same row again removes it.
        list.performItemClick(list.getChildAt(1), 1, 1)
        parent.layOut()
        assertEquals(emptyList<Long>(), SettingsManager.fetchFavoredSites(context, "localhost"))
        assertEquals(listOf(View.INVISIBLE, View.INVISIBLE, View.INVISIBLE), checks())
    }
}
