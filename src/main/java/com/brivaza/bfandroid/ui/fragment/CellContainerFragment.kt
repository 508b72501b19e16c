/*
 * Hosts a grid of cells inside a swipe-to-refresh layout, with a progress bar and a message line,
 * as a base for subclasses that supply refresh(). onCreateView reads the "ViewModelKey" argument,
 * fetches that view model and takes its secondary theme color for the refresh layout. It then
 * sizes the grid from the screen width in dp and installs a span lookup that lets
 * CellSectionHeader entries in items fill a whole row. A configuration change rebuilds the layout
 * manager with a freshly computed column count. The fragment starts in the loading state, and
 * isLoading(false) hides the progress bar and stops the refresh spinner.
 */
package com.brivaza.bfandroid.ui.fragment

import android.content.res.Configuration
import android.graphics.Point
import android.util.DisplayMetrics
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.brivaza.bfandroid.R
import com.brivaza.bfcommon.BFApplication

import java.util.Date

abstract class CellContainerFragment : Fragment() {
    /**
     * getSpanSize reads this list by grid position, so a CellSectionHeader at some index makes the
     * row at that position span every column.
     */
    protected var items = ArrayList<Any>()
    private var containerRefreshLayout: SwipeRefreshLayout? = null
    protected var containerProgressBar: ProgressBar? = null
    protected lateinit var containerRecyclerView: RecyclerView
    protected lateinit var containerMessage: TextView
    /**
     * Set only by updateCellCount, which keeps it at 1 or more.
     */
    private var cellCount: Int = 0
    var filteredSectionId: Long = 0L
    var filteredTitle: String = ""
    var filteredBeforeDate: Date? = null
    var filteredAfterDate: Date? = null

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        val view = inflater.inflate(R.layout.fragment_cell_container, container, false)

        // Fetch the view model from the key passed in the arguments
        val viewModelKey = arguments?.getString("ViewModelKey")!!
        // A missing argument or an unregistered key throws a NullPointerException at either of the
        // two !! operators.
        val viewModel = BFApplication.getViewModelFromKey(viewModelKey)!!

        // Set up the refresh layout
        containerRefreshLayout = view.findViewById(R.id.containerRefreshLayout)
        containerRefreshLayout?.setBackgroundColor(viewModel.secondaryThemeColor)
        containerRefreshLayout?.setOnRefreshListener {
            refresh()
        }
        // This must run before the GridLayoutManager below is built, because cellCount is passed
        // to it as the span count.
        updateCellCount()
        containerRecyclerView = view.findViewById(R.id.containerRecyclerView)
        val layoutManager = GridLayoutManager(activity, cellCount)
        layoutManager.spanSizeLookup = ContainerSpanSizeLookup(this)
        containerRecyclerView.layoutManager = layoutManager

        containerProgressBar = view.findViewById(R.id.containerProgressBar)
        containerProgressBar?.visibility = View.INVISIBLE
        // The progress bar stays visible until a caller passes false.
        isLoading(true)

        containerMessage = view.findViewById(R.id.containerMessage)

        return view
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // A rotation changes the screen width, so the column count is computed again and a new
        // layout manager is built with it.
        updateCellCount()
        val layoutManager = GridLayoutManager(activity, cellCount)
        layoutManager.spanSizeLookup = ContainerSpanSizeLookup(this)
        containerRecyclerView.layoutManager = layoutManager
    }

    /**
     * Keeps a reference to the fragment so that each span size is read from the current items and
     * cellCount at layout time.
     */
    private class ContainerSpanSizeLookup(val cellContainer: CellContainerFragment) :
            GridLayoutManager.SpanSizeLookup() {
        override fun getSpanSize(position: Int): Int {
            return cellContainer.getSpanSize(position)
        }
    }

    fun isLoading(value: Boolean) {
        containerProgressBar?.visibility = if (value) View.VISIBLE else View.INVISIBLE
        // Passing true never starts the swipe spinner; only passing false touches it, to stop a
        // pull-to-refresh.
        if (!value) {
            containerRefreshLayout?.isRefreshing = false
        }
    }

    open fun sendViewToFront() {
        view?.elevation = 1000f
    }

    open fun sendViewToRear() {
        view?.elevation = 0f
    }

    abstract fun refresh()

    private fun updateCellCount() {
        val display = activity?.windowManager?.defaultDisplay
        val screenSize = Point()
        display?.getSize(screenSize)
        val displayMetrics = activity?.resources?.displayMetrics
        // Pixels are converted to dp by dividing by densityDpi/160. For example, 1080 px at 420
        // dpi gives 1080 / 2.625 = 411.4, which rounds to 411 dp and yields floor(411 / 280) = 1
        // column. At 2560 px and 320 dpi, the result is 1280 dp and 4 columns.
        val dpWidth = Math.rint(screenSize.x.toDouble() / (displayMetrics!!.densityDpi / DisplayMetrics.DENSITY_DEFAULT.toDouble()))
        cellCount = Math.floor(dpWidth / MIN_CELL_WIDTH).toInt()
        // A width under 280 dp, or a zero size when there is no display, gives 0, and
        // GridLayoutManager rejects a span count below 1.
        if (cellCount <= 0) {
            cellCount = 1
        }
    }

    private fun getSpanSize(position: Int): Int {
        var spanSize = 1
        // A position beyond items is given a single span and is not treated as a header.
        if (position < items.size && items[position] is CellSectionHeader) {
            spanSize = cellCount
        }
        return spanSize
    }

    companion object {
        private const val MIN_CELL_WIDTH = 280
    }

}
