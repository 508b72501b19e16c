/*
 * Drives the search screen as a user would: it opens the screen from the main screen's search
 * button, fills the title, section and date fields or switches to site search, taps Search, then
 * reads rows from the results screen's recycler once the window is laid out. The parent field is
 * set by openSearch and read by results, so every test calls openSearch before anything else.
 * Developer codes are typed into the same title field and sent with the keyboard's search action;
 * they answer with alerts on the parent fragment manager instead of a results screen.
 */
package com.brivaza.bfandroid

import android.app.DatePickerDialog
import android.content.DialogInterface
import android.os.Looper
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.brivaza.bfandroid.ui.activity.ParentActivity
import com.brivaza.bfandroid.ui.fragment.CellContainerFragment
import com.brivaza.bfandroid.ui.fragment.ContentContainerFragment
import com.brivaza.bfandroid.ui.fragment.InformationFragment
import com.brivaza.bfandroid.ui.fragment.SearchFragment
import com.brivaza.bfandroid.ui.fragment.SearchResultsFragment
import com.brivaza.bfsdk.SettingsManager
import com.brivaza.idleUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** Search screen -> results screen, and the developer codes typed into the title field. */
@RunWith(RobolectricTestRunner::class)
class SearchTest {

    /**
     * Assigned only in openSearch. results() and the tests read it, so it is uninitialised until
     * openSearch has run.
     */
    private lateinit var parent: ParentActivity

    /** Taps the main screen's search button and returns the pushed search screen. */
    private fun openSearch(): SearchFragment {
        parent = startParentActivity()
        // top(1) is the centre slot of the highest level. The tap pushes a new level, so waiting
        // until that slot holds a SearchFragment confirms the push has completed.
        parent.top<ContentContainerFragment>(1).requireView().findViewById<View>(R.id.searchButton).performClick()
        idleUntil { parent.top<androidx.fragment.app.Fragment>(1) is SearchFragment }
        return parent.top(1)
    }

    private fun SearchFragment.tap(id: Int) = requireView().findViewById<View>(id).performClick()

    /**
     * Only fills the field. The search runs when Search is tapped or the editor action fires.
     */
    private fun SearchFragment.title(text: String) = requireView().findViewById<EditText>(R.id.titleEdit).setText(text)

    /** Taps Search and returns the texts with [textId] listed on the results screen once [count] are shown. */
    private fun SearchFragment.results(textId: Int, count: Int): List<String> {
        // Tapping Search pushes the results screen. The wait below covers both the push and the
        // rows loading asynchronously.
        tap(R.id.searchButton)
        idleUntil { parent.top<androidx.fragment.app.Fragment>(1) is SearchResultsFragment }
        val results = parent.top<SearchResultsFragment>(1)
        lateinit var rows: List<String>
        idleUntil {
            // The recycler binds rows only after a measure and layout pass, so the window is laid
            // out again on every poll.
            parent.layOut()
            // singleOrNull gives null while the child container is missing, or if there is more
            // than one. rows then becomes empty and the wait goes on.
            val list = results.childFragmentManager.fragments.filterIsInstance<CellContainerFragment>().singleOrNull()
                ?.requireView()?.findViewById<RecyclerView>(R.id.containerRecyclerView)
            // Only rows the recycler has attached within the 1080x1920 layout are read. Rows
            // without a textId view are skipped.
            rows = list?.run { (0 until childCount).mapNotNull { getChildAt(it).findViewById<TextView>(textId)?.text?.toString() } } ?: emptyList()
            // At least count, not exactly count. Any extra attached rows are returned too, so an
            // equality check on the result also catches unexpected matches.
            rows.size >= count
        }
        return rows
    }

    /**
     * month is zero-based, as DatePickerDialog.updateDate takes it. So 11 means December, and the
     * button then reads e.g. "After 12-01-26".
     */
    private fun pickDate(button: Int, search: SearchFragment, year: Int, month: Int, day: Int) {
        search.tap(button)
        (ShadowDialog.getLatestDialog() as DatePickerDialog).run {
            updateDate(year, month, day)
            getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        }
        // Runs the date-set callback's posted work, so the button label is updated before it is
        // read.
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun broadcastSearchByTitleAndBySectionAndDatesListsOnlyTheMatchingBroadcasts() {
        val search = openSearch()
        // Slot 2 is the right-hand panel pushed alongside the search screen.
        val info = parent.top<InformationFragment>(2).requireView()
        assertEquals(listOf("Information", "Find games and teams by name, level or date."), info.texts())

        search.title("EAGLES VS B")
        // The upper-case query still finds "Eagles vs Bears", so the title match ignores case.
        assertEquals(listOf("Eagles vs Bears", "Eagles vs Bulldogs"), search.results(R.id.broadcastTitle, 2))

        parent.popContent()
        // Identity (===) shows that popping returns to the same SearchFragment instance. Its
        // fields keep their earlier values, which is why the title is cleared next.
        idleUntil { parent.top<androidx.fragment.app.Fragment>(1) === search }
        search.title("")
        search.tap(R.id.sectionButton)
        (ShadowDialog.getLatestDialog() as AlertDialog).listView.run {
            // The section is picked by its label rather than its position, so the test does not
            // depend on the order of the list.
            val varsity = (0 until adapter.count).first { adapter.getItem(it).toString() == "Varsity" }
            performItemClick(null, varsity, 0)
        }
        pickDate(R.id.afterButton, search, 2026, 11, 1)
        pickDate(R.id.beforeButton, search, 2026, 11, 10)
        assertEquals(listOf("Varsity", "After 12-01-26", "Before 12-10-26"),
            listOf(R.id.sectionButton, R.id.afterButton, R.id.beforeButton).map { search.requireView().findViewById<TextView>(it).text.toString() })
        // Panthers (Dec 9) is Junior Varsity and Hawks vs Eagles (Dec 6) is not on this app's sites.
        assertEquals(listOf("Eagles vs Hornets", "Eagles vs Falcons"), search.results(R.id.broadcastTitle, 2))
    }

    /**
     * Sites, not broadcasts, are searched here; the rows are read by R.id.siteTitle.
     */
    @Test
    fun siteSearchListsTheSitesWhoseTitleMatches() {
        val search = openSearch()
        search.tap(R.id.siteRadioButton)
        // Site search has no section filter, so its button is hidden.
        assertEquals(View.GONE, search.requireView().findViewById<View>(R.id.sectionButton).visibility)
        search.title("eagles")
        // Site 1 matches only through its config title "Eagles Football" (API title "Football");
        // the results keep the server's order.
        assertEquals(listOf("Eagles Football", "Eagles Basketball"), search.results(R.id.siteTitle, 2))
    }

    @Test
    fun developerCodesShowDebugInfoAndResetTheCache() {
        val search = openSearch()
        val titleEdit = search.requireView().findViewById<EditText>(R.id.titleEdit)
        titleEdit.setText("@PPD&BUG")
        // Developer codes go through the keyboard search action, not the Search button.
        titleEdit.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        idleUntil { alertIn(search.parentFragmentManager) != null }
        val debug = alertIn(search.parentFragmentManager)!!
        assertEquals("Dev Debug UI", debug.first)
        assertTrue(debug.second!!.endsWith("App Config URL: https://localhost/config/app.json"))
        // The first alert is removed at once (commitNow), so the next wait cannot be satisfied by
        // this old "AlertDialog" fragment.
        search.parentFragmentManager.beginTransaction().remove(search.parentFragmentManager.findFragmentByTag("AlertDialog")!!).commitNow()

        // A favored site is saved first, so the reset has something to clear and the empty list
        // below shows the cache was wiped.
        SettingsManager.saveFavoredSite(parent, 2L, "localhost")
        titleEdit.setText("c@\$h&reset")
        titleEdit.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        idleUntil { alertIn(search.parentFragmentManager) != null }
        assertEquals("Dev options" to "Cache has been reset", alertIn(search.parentFragmentManager))
        assertEquals(emptyList<Long>(), SettingsManager.fetchFavoredSites(parent, "localhost"))
    }
}
