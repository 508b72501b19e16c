/*
 * Builds a search form screen that collects a search type, a section and optional after/before
 * dates, then opens a results screen. onCreateView reads the BFSearch and view model key from the
 * fragment arguments, prepares the "All" section, and wires the header and form controls. The
 * chosen values live in the fragment's fields until the search button packs them into a results
 * bundle along with a freshly created result view model. onResume locks the activity to portrait
 * and sizes the two type buttons; onPause releases the lock. Most taps are ignored while
 * navigation is locked or either drawer is open.
 */
package com.brivaza.bfandroid.ui.fragment

import android.content.pm.ActivityInfo
import android.graphics.Color
import android.graphics.Point
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Parcelable
import android.util.DisplayMetrics
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView

import androidx.fragment.app.Fragment

import com.brivaza.bfandroid.R
import com.brivaza.bfandroid.utils.ConstructFragmentBundle
import com.brivaza.bfandroid.utils.parentActivity
import com.brivaza.bfcommon.BFAnalytics
import com.brivaza.bfcommon.BFAnalyticsEventManager
import com.brivaza.bfcommon.BFApplication
import com.brivaza.bfcommon.BFDatePickerDialog
import com.brivaza.bfcommon.BFDatePickerOnDateSetListener
import com.brivaza.bfcommon.BFSectionPickerDialog
import com.brivaza.bfcommon.BFSectionPickerOnSectionSetListener
import com.brivaza.bfcommon.BootStrapConfig
import com.brivaza.bfsdk.SettingsManager
import com.brivaza.bfsdk.adapters.Cache
import com.brivaza.bfsdk.models.api.BFSection
import com.brivaza.bfsdk.models.appconfig.BFSearch
import com.brivaza.bfsdk.viewmodels.ContentViewModel

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

import kotlin.math.ceil
import kotlin.math.min

class SearchFragment : Fragment() {
    /**
     * Search mode passed to the results bundle: 0 when the broadcast button was last chosen (the
     * default), 1 after the site button.
     */
    private var selectedSearchType = 0
    /**
     * Synthetic section with id 0 that is always put first in the section picker list.
     */
    private lateinit var allSection: BFSection
    /**
     * Starts as allSection, so a search with no picked section sends id 0.
     */
    private lateinit var selectedSection: BFSection
    /**
     * Null means no lower date bound; the search sends afterDate?.time, so the results bundle gets
     * null rather than a millisecond value.
     */
    private var afterDate: Date? = null
    private var beforeDate: Date? = null

    /**
     * Both the "search" and "ViewModelKey" arguments are required: requireArguments, the cast and
     * the !! operators all throw if they are missing.
     */
    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View {
        val search = requireArguments().getParcelable<Parcelable>("search") as BFSearch
        val view = inflater.inflate(R.layout.fragment_search, container, false)

        val viewModelKey = requireArguments().getString("ViewModelKey")!!
        // The key must already be registered with BFApplication, or the !! throws.
        val viewModel = BFApplication.getViewModelFromKey(viewModelKey)!!

        view.setBackgroundColor(viewModel.secondaryThemeColor)

        // allSection is set up and made the current selection before the listeners are wired,
        // since the section picker and search button read these lateinit fields.
        allSection = BFSection()
        allSection.id = 0
        allSection.title = "All ${viewModel.labels.sectionLabelPlural}"
        selectedSection = allSection

        configureHeader(view, viewModel, search)
        configureSearchButtons(view, viewModel, viewModelKey, search)

        return view
    }

    /**
     * Runs after the view exists, so requireView is usable here; the buttons are sized again on
     * every resume.
     */
    override fun onResume() {
        super.onResume()

        requireActivity().requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT

        val screenSize = Point()
        val display = activity?.windowManager?.defaultDisplay
        display?.getSize(screenSize)
        // Using the shorter screen side gives the portrait width even if the size is read before
        // the rotation is applied.
        val width = min(screenSize.x, screenSize.y)

        // Each type button gets half of what remains after 80dp is taken off. For example, a
        // 1080px short side at density 2.75 gives dpToPx(80.0) = 220 and buttons of (1080 - 220) /
        // 2 = 430px.
        val buttonWidth = (width - dpToPx(80.0)) / 2

        val broadcastButton =
                requireView().findViewById<RadioButton>(R.id.broadcastRadioButton)!!
        broadcastButton.layoutParams = LinearLayout.LayoutParams(buttonWidth, LinearLayout.LayoutParams.MATCH_PARENT)
        val siteButton = requireView().findViewById<RadioButton>(R.id.siteRadioButton)!!
        siteButton.layoutParams = LinearLayout.LayoutParams(buttonWidth, LinearLayout.LayoutParams.MATCH_PARENT)

    }

    /**
     * Clears the portrait lock set in onResume so other screens can rotate.
     */
    override fun onPause() {
        super.onPause()
        activity?.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED

    }

    /**
     * Colours the status bar strip and header with the primary theme colour and hooks up the back,
     * info and hidden long-press actions.
     */
    private fun configureHeader(view: View, viewModel: ContentViewModel, search: BFSearch) {
        val statusBar = view.findViewById<View>(R.id.statusBar)
        statusBar.setBackgroundColor(viewModel.primaryThemeColor)
        val params = statusBar.layoutParams
        // Changes the height on the existing layout params object.
        params.height = BFApplication.getStatusBarHeight(BFApplication.applicationContext().resources)

        val headerLayout = view.findViewById<LinearLayout>(R.id.header)
        headerLayout.setBackgroundColor(viewModel.primaryThemeColor)

        val titleTextView = view.findViewById<TextView>(R.id.headerTitle)
        titleTextView.text = search.title

        val backButton = view.findViewById<ImageButton>(R.id.backButton)
        backButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                // While navigation is locked the back tap does nothing, not even the analytics
                // event.
                if (BFApplication.navigationLocked) {
                    return
                }

                val event = BFAnalytics.Tapped.Back
                BFAnalyticsEventManager.sendEvent(event)

                // The analytics event is sent before leaving this screen.
                parentActivity.popContent()
            }
        })

        // Stops the left drawer from opening by swipe while this screen is shown.
        parentActivity.lockLeftDrawerSwipe()

        val infoButton = view.findViewById<ImageButton>(R.id.infoButton)
        infoButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                if (BFApplication.navigationLocked) {
                    return
                }

                parentActivity.toggleRightDrawer()
            }
        })

        val headerTextView = view.findViewById<TextView>(R.id.headerTitle)
        // Holding the title opens the debug alert; it is skipped if navigation is locked when the
        // delay ends.
        headerTextView.setOnVeryLongClickListener {
            if(BFApplication.navigationLocked) {
                return@setOnVeryLongClickListener
            }
            showDevDebugAlert()
        }
    }

    /**
     * The broadcast and site buttons act as a two-state toggle: the chosen one is white with
     * theme-coloured text, the other is the reverse. The section and date buttons are shown only
     * in broadcast mode.
     */
    private fun configureSearchButtons(
            view: View,
            viewModel: ContentViewModel,
            viewModelKey: String,
            search: BFSearch
    ) {
        val searchTypeGroup = view.findViewById<RadioGroup>(R.id.searchTypeRadioGroup)
        // INVISIBLE keeps the group's space in the layout, and selectedSearchType then stays at 0.
        if(!search.isShowSites) {
            searchTypeGroup.visibility = View.INVISIBLE
        }

        val broadcastButton =
                view.findViewById<RadioButton>(R.id.broadcastRadioButton)!!
        broadcastButton.text = viewModel.labels.broadcastLabelPlural
        broadcastButton.setTextColor(viewModel.secondaryThemeColor)
        broadcastButton.setBackgroundColor(Color.WHITE)
        broadcastButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // isFunctionalLock is true while either drawer is open, so taps behind a drawer
                // are ignored.
                if (isFunctionalLock()) {
                    return
                }

                val siteButton = requireView().findViewById<RadioButton>(R.id.siteRadioButton)!!

                siteButton.setTextColor(Color.WHITE)
                siteButton.setBackgroundColor(viewModel.secondaryThemeColor)

                broadcastButton.setTextColor(viewModel.secondaryThemeColor)
                broadcastButton.setBackgroundColor(Color.WHITE)

                val sectionButton = requireView().findViewById<Button>(R.id.sectionButton)!!

                sectionButton.visibility = View.VISIBLE

                val afterButton = requireView().findViewById<Button>(R.id.afterButton)!!

                afterButton.visibility = View.VISIBLE

                val beforeButton = requireView().findViewById<Button>(R.id.beforeButton)!!

                beforeButton.visibility = View.VISIBLE

                selectedSearchType = 0
            }
        })

        val siteButton = view.findViewById<RadioButton>(R.id.siteRadioButton)!!
        siteButton.text = viewModel.labels.siteLabelPlural
        siteButton.setTextColor(Color.WHITE)
        siteButton.setBackgroundColor(viewModel.secondaryThemeColor)
        // Site mode hides the section and date buttons with GONE, so they take no space. The
        // stored section and dates are not cleared and are still sent with the search.
        siteButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                if (isFunctionalLock()) {
                    return
                }

                broadcastButton.setTextColor(Color.WHITE)
                broadcastButton.setBackgroundColor(viewModel.secondaryThemeColor)

                siteButton.setTextColor(viewModel.secondaryThemeColor)
                siteButton.setBackgroundColor(Color.WHITE)

                val sectionButton = requireView().findViewById<Button>(R.id.sectionButton)!!

                sectionButton.visibility = View.GONE

                val afterButton = requireView().findViewById<Button>(R.id.afterButton)!!

                afterButton.visibility = View.GONE

                val beforeButton = requireView().findViewById<Button>(R.id.beforeButton)!!

                beforeButton.visibility = View.GONE

                selectedSearchType = 1
            }
        })

        val titleEdit = view.findViewById<EditText>(R.id.titleEdit)
        // Any editor action is consumed (returns true). Text is compared with three fixed phrases
        // to open the debug alert, reset the cache or show support; any other text does nothing
        // here, and the search itself only starts from the search button.
        titleEdit.setOnEditorActionListener(object : TextView.OnEditorActionListener{
            override fun onEditorAction(p0: TextView?, p1: Int, p2: KeyEvent?): Boolean {
                // Both sides are lowercased with Locale.ROOT, so the phrase match ignores case.
                val searchText = titleEdit.text.toString().lowercase(Locale.ROOT)
                if (searchText == "@ppd&bug".lowercase(Locale.ROOT)) {
                    showDevDebugAlert()
                } else if (searchText == "c@\$h&reset".lowercase(Locale.ROOT)){
                    devResetCache()
                } else if (searchText == "\$upport".lowercase(Locale.ROOT)) {
                    BFApplication.showSupportAlert(parentFragmentManager)
                }

                return true
            }
        })

        val sectionButton = view.findViewById<Button>(R.id.sectionButton)!!
        sectionButton.text = "Select ${viewModel.labels.sectionLabelPlural}"
        sectionButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                if (isFunctionalLock()) {
                    return
                }

                // A new list is built on each tap: allSection at index 0, then the view model's
                // sections. indexOf gives the preselected row, 0 when nothing else has been
                // chosen.
                val sections = arrayListOf<BFSection>(allSection)
                sections.addAll(viewModel.sections)
                val listener = BFSectionPickerOnSectionSetListener { section ->
                    setSelectedSection(section)
                }
                BFSectionPickerDialog.ShowSectionPicker(
                        requireActivity(),
                        listener,
                        sections,
                        sections.indexOf(selectedSection),
                        viewModel.labels.sectionLabel,
                        false
                )
            }
        })

        val afterButton = view.findViewById<Button>(R.id.afterButton)!!
        afterButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                if (isFunctionalLock()) {
                    return
                }

                // The picker opens on the stored after date, or on today if none is set.
                val c = Calendar.getInstance()
                if (afterDate != null) {
                    c.time = afterDate
                }
                val year = c[Calendar.YEAR]
                val month = c[Calendar.MONTH]
                val day = c[Calendar.DAY_OF_MONTH]
                // The month is zero-based, as in Calendar. d[year, month] = day calls
                // Calendar.set(year, month, day) on a fresh instance, so the stored Date keeps the
                // current time of day.
                val dateSetListener = BFDatePickerOnDateSetListener { year, month, day ->
                    val d = Calendar.getInstance()
                    d[year, month] = day
                    setAfterDate(d.time)
                }
                BFDatePickerDialog.ShowDatePicker(
                        requireActivity(),
                        dateSetListener,
                        year,
                        month,
                        day
                )
            }
        })

        val beforeButton = view.findViewById<Button>(R.id.beforeButton)!!
        beforeButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                if (isFunctionalLock()) {
                    return
                }

                // Same flow as the after button, but for the upper bound.
                val c = Calendar.getInstance()
                if (beforeDate != null) {
                    c.time = beforeDate
                }
                val year = c[Calendar.YEAR]
                val month = c[Calendar.MONTH]
                val day = c[Calendar.DAY_OF_MONTH]
                val dateSetListener = BFDatePickerOnDateSetListener { year, month, day ->
                    val d = Calendar.getInstance()
                    d[year, month] = day
                    setBeforeDate(d.time)
                }
                BFDatePickerDialog.ShowDatePicker(
                        requireActivity(),
                        dateSetListener,
                        year,
                        month,
                        day
                )
            }
        })

        val searchButton = view.findViewById<Button>(R.id.searchButton)!!
        searchButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                if (isFunctionalLock()) {
                    return
                }

                // The result key is the current key plus "Result"; for example "home" becomes
                // "homeResult". Every press builds the same key and saves a new view model under
                // it.
                val resultModelKey = "${viewModelKey}Result"
                // The result view model reuses the current app config and is registered before the
                // results screen is pushed, so that screen can look it up by key.
                val resultViewModel = ContentViewModel(BFApplication.getClientAPIInstance(requireContext()), this@SearchFragment.requireContext(), viewModel.appConfig, resultModelKey)
                BFApplication.saveViewModel(resultModelKey, resultViewModel)
                BFApplication.setDomainFrom(resultViewModel)

                // Dates go in as epoch milliseconds or null, and the section as its id (0 for
                // "All").
                val arguments = ConstructFragmentBundle.forSearchResults(
                        titleEdit.text.toString(),
                        selectedSearchType,
                        selectedSection.id,
                        afterDate?.time,
                        beforeDate?.time,
                        resultModelKey
                )
                val emptyArguments = ConstructFragmentBundle.forEmpty()

                parentActivity.pushContent(emptyArguments, arguments, emptyArguments)
            }
        })
    }

    /**
     * Called by the section picker listener; the button label becomes the section title, e.g.
     * "All" plus the plural section label for allSection.
     */
    fun setSelectedSection(section: BFSection) {
        selectedSection = section
        val sectionButton = requireView().findViewById<Button>(R.id.sectionButton)!!
        sectionButton.text = selectedSection.title
    }

    /**
     * The button shows the date as two-digit month, day and year in the default locale.
     */
    fun setAfterDate(date: Date) {
        afterDate = date
        val dateButton = requireView().findViewById<Button>(R.id.afterButton)!!
        val format = SimpleDateFormat("MM-dd-yy")
        dateButton.text = "After ${format.format(afterDate!!)}"
    }

    /**
     * Mirrors setAfterDate for the upper bound, with a "Before" prefix.
     */
    fun setBeforeDate(date: Date) {
        beforeDate = date
        val dateButton = requireView().findViewById<Button>(R.id.beforeButton)!!
        val format = SimpleDateFormat("MM-dd-yy")
        dateButton.text = "Before ${format.format(beforeDate!!)}"
    }

    /**
     * Multiplies by the display density and rounds up. 80dp at density 2.625 gives 210.0, so
     * 210px; at 1.5 it gives 120px. With no activity, the metrics keep their zero defaults and the
     * result is 0.
     */
    private fun dpToPx(dps: Double): Int {
        val displayMetrics = DisplayMetrics()
        val windowManager = activity?.windowManager
        val display = windowManager?.defaultDisplay
        display?.getMetrics(displayMetrics)

        val px = dps * displayMetrics.density

        return ceil(px).toInt()
    }

    /**
     * Shows a fixed block of build details plus the app config location resolved by
     * BootStrapConfig for the current config type.
     */
    private fun showDevDebugAlert() {
        val message = """
                App Version: 3.1.14 (3)  (c40bde8)
                App Git Branch: HEAD
                Flavor: android
                BuildType: release
                SDK Version Code: 1629010000 (68e5afb)
                SDK Version Name: 1.0.9
                SDK Git Branch: HEAD
                App Config URL: ${BootStrapConfig.getAppConfigURL(BootStrapConfig.getConfigType(), BFApplication.applicationContext())}
                """.trimIndent()
        BFApplication.showAlert(parentFragmentManager, "Dev Debug UI", message)
    }

    /**
     * Clears the shared Cache and the settings stored for the current domain, then shows a
     * confirmation alert.
     */
    private fun devResetCache() {
        Cache(BFApplication.applicationContext()).resetCache()
        SettingsManager.reset(requireContext(), BFApplication.getDomain())
        BFApplication.showAlert(parentFragmentManager, "Dev options", "Cache has been reset")
    }

    private fun View.setOnVeryLongClickListener(listener: () -> Unit) {
        // Fires the listener only after the view has been held down for several seconds
        setOnTouchListener(object : View.OnTouchListener {
            // Callbacks are posted to the main looper, so the listener runs on the UI thread.
            private val handler = Handler(Looper.getMainLooper())

            override fun onTouch(v: View?, event: MotionEvent?): Boolean {
                when (event?.action) {
                    // Each press schedules the listener 5000ms later. Lifting or cancelling the
                    // touch removes every pending callback, so only an unbroken 5-second hold
                    // fires it.
                    MotionEvent.ACTION_DOWN -> handler.postDelayed({ listener() }, 5000)
                    MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> handler.removeCallbacksAndMessages(null)
                }
                // Consuming every event keeps the view's normal click and long-click handling from
                // receiving these touches.
                return true
            }
        })
    }
    /**
     * Used as the guard at the top of the form's click handlers; true when either drawer of the
     * parent activity is open.
     */
    fun isFunctionalLock(): Boolean {
        return parentActivity.isRightDrawerOpen ||
            parentActivity.isLeftDrawerOpen
    }
}
