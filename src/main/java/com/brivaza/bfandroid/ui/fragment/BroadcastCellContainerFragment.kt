/*
 * Shows a paged list of broadcasts, grouped under date headers, in the RecyclerView inherited from
 * CellContainerFragment. A BroadcastViewModel loads pages, and its status LiveData feeds
 * updateContainer, which rebuilds the shared items list of headers and broadcasts. An attach
 * listener requests the next page once the cell for the last loaded broadcast appears, and while
 * more pages remain the adapter reports extra placeholder rows. A tap sets the global navigation
 * lock and asks BroadcastAccessViewModel to check access; its events release the lock and the cell
 * spinner, then either show an alert or start the player activity.
 */
package com.brivaza.bfandroid.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView
import com.brivaza.bfandroid.R
import com.brivaza.bfandroid.utils.ConstructIntent
import com.brivaza.bfcommon.BFAnalytics
import com.brivaza.bfcommon.BFAnalyticsEventManager
import com.brivaza.bfcommon.BFApplication
import com.brivaza.bfsdk.BFAlertCode
import com.brivaza.bfsdk.adapters.Location
import com.brivaza.bfsdk.authentication.BroadcastPresentation
import com.brivaza.bfsdk.models.api.AppAuthLimits
import com.brivaza.bfsdk.models.api.BFBroadcast
import com.brivaza.bfsdk.models.appconfig.BFBroadcastSearch
import com.brivaza.bfsdk.models.general.BFBroadcastEnums
import com.brivaza.bfsdk.viewmodels.AuthenticationType
import com.brivaza.bfsdk.viewmodels.BroadcastAccessError
import com.brivaza.bfsdk.viewmodels.BroadcastAccessViewModel
import com.brivaza.bfsdk.viewmodels.BroadcastAccessViewModelFactory
import com.brivaza.bfsdk.viewmodels.BroadcastFilterModel
import com.brivaza.bfsdk.viewmodels.BroadcastViewModel
import com.brivaza.bfsdk.viewmodels.BroadcastViewModelFactory
import com.brivaza.bfsdk.viewmodels.BroadcastViewModelStatus
import com.brivaza.bfsdk.viewmodels.ContentViewModel
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import java.text.SimpleDateFormat

/**
 * True for every requireLogin value other than No and Login, such as PPV.
 */
fun BFBroadcast.requiresPurchase(): Boolean =
    requireLogin != BFBroadcast.BFRequireLogin.No && requireLogin != BFBroadcast.BFRequireLogin.Login

class BroadcastCellContainerFragment : CellContainerFragment() {

    /**
     * Holder whose spinner is on while an access check runs; both access event observers turn it
     * off.
     */
    private var lastTappedHolder: BroadcastViewHolder? = null
    private lateinit var broadcastViewModel: BroadcastViewModel
    private lateinit var accessHandlerViewModel: BroadcastAccessViewModel

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = super.onCreateView(inflater, container, savedInstanceState)

        val bundle = requireArguments()
        val viewModel = BFApplication.getViewModelFromBundle(bundle)
        // Built from the inherited filter fields; the attach listener keeps this instance for
        // every later page request.
        val model = BroadcastFilterModel(
            title = filteredTitle,
            sectionId = filteredSectionId,
            afterDate = filteredAfterDate,
            beforeDate = filteredBeforeDate
        )
        // A required argument; the non-null assertion throws when it is absent.
        val broadcastSearchParams = requireArguments().getParcelable<BFBroadcastSearch>("broadcastSearchParams")!!

        // createViewModels must run before the observers, the attach listener and the adapter,
        // because all three read the lateinit view models.
        isLoading(true)
        createViewModels()
        setViewModelObservations(viewModel)

        containerRecyclerView.addOnChildAttachStateChangeListener(BroadcastCellAttachListener(
            broadcastCellContainer = this,
            broadcastViewModel = broadcastViewModel,
            broadcastFilter = model,
            broadcastSearchParams = broadcastSearchParams
        ))

        containerRecyclerView.adapter = BroadcastAdapter(this, viewModel, broadcastViewModel)
        // Starts the first load; results arrive later through the status observer.
        refresh()
        return view
    }

    /**
     * Empties the items and asks the view model to reload with the current filter; the list is
     * redrawn empty and the message cleared until FetchedBroadcasts arrives.
     */
    override fun refresh() {
        this.isLoading(true)
        items = ArrayList()

        val model = BroadcastFilterModel(
            title = filteredTitle,
            sectionId = filteredSectionId,
            afterDate = filteredAfterDate,
            beforeDate = filteredBeforeDate
        )
        val broadcastSearchParams = requireArguments().getParcelable<BFBroadcastSearch>("broadcastSearchParams")!!
        broadcastViewModel.refreshBroadcasts(model, broadcastSearchParams)
        containerRecyclerView.adapter!!.notifyDataSetChanged()
        containerMessage.text = ""
    }

    override fun sendViewToFront() {
        super.sendViewToFront()
        BFAnalyticsEventManager.sendEvent(BFAnalytics.Shown.BroadcastContainer)
    }

    // Private Functions

    private fun setViewModelObservations(viewModel: ContentViewModel) {
        // Error shows an alert and an empty list, FinishedLastLoad only hides the spinner, and
        // FetchedBroadcasts replaces the list; fetching, refreshing and pagination states change
        // nothing here.
        broadcastViewModel.status.observe(viewLifecycleOwner, object: Observer<BroadcastViewModelStatus> {
            override fun onChanged(status: BroadcastViewModelStatus?) {
                if (status is BroadcastViewModelStatus.Error) {
                    BFApplication.showAlert(parentFragmentManager, BFAlertCode.failedToLoadBroadcastSet)
                    updateContainer(ArrayList(), viewModel)
                    isLoading(false)
                } else if (status is BroadcastViewModelStatus.FinishedLastLoad) {
                    isLoading(false)
                } else if (
                    status is BroadcastViewModelStatus.FetchingBroadcasts ||
                    status is BroadcastViewModelStatus.Refreshing ||
                    status is BroadcastViewModelStatus.FinishedPagination) {
                    //.. not interested
                } else if (status is BroadcastViewModelStatus.FetchedBroadcasts) {
                    updateContainer(status.broadcasts, viewModel)
                }
            }
        })

        // Any access outcome first clears the navigation lock and the tapped cell's spinner, so
        // further taps are accepted again.
        accessHandlerViewModel.accessErrorEvent.observe(viewLifecycleOwner, object : Observer<BroadcastAccessError> {
            override fun onChanged(e: BroadcastAccessError) {
                BFApplication.navigationLocked = false
                lastTappedHolder?.isLoading(false)

                when(e) {
                    is BroadcastAccessError.FailWithAuthCode -> {
                        TODO("OTT ONLY")
                    }
                    is BroadcastAccessError.PresentAlert -> {
                        BFApplication.showAlert(parentFragmentManager, e.code)
                    }
                    is BroadcastAccessError.PresentAlertWithCustomMessage -> {
                        BFApplication.showAlertWithCustomMessage(parentFragmentManager, e.code, e.message)
                    }
                    is BroadcastAccessError.PresentAccessPassPurchaser -> {
                        TODO("IAP Has not been implemented yet. Cannot PresentAccessPassPurchaser")
                    }
                }
            }
        })

        // A successful check clears the lock and spinner, then opens the player with the access
        // result's audio flag, limits and location.
        accessHandlerViewModel.presentBroadcastEvent.observe(viewLifecycleOwner, object : Observer<BroadcastPresentation> {
            override fun onChanged(presentation: BroadcastPresentation) {
                BFApplication.navigationLocked = false
                lastTappedHolder?.isLoading(false)
                presentBroadcast(presentation.broadcast, presentation.isAudioOnly, presentation.limits, presentation.location)
            }
        })
    }

    private fun createViewModels() {

        // create view models
        val clientAPI = BFApplication.getClientAPIInstance(requireContext())
        // The factories are called directly rather than through a ViewModelProvider, so each view
        // creation gets fresh view model instances.
        broadcastViewModel = BroadcastViewModelFactory(clientAPI).create(BroadcastViewModel::class.java)

        val domain = BFApplication.getDomain()
        accessHandlerViewModel = BroadcastAccessViewModelFactory(clientAPI, requireContext(), domain).create(BroadcastAccessViewModel::class.java)

    }

    /**
     * An empty list leaves the items as they are and shows "No " plus the plural label, e.g. "No
     * Games" for a label of "Games"; a non-empty list rebuilds the items.
     */
    private fun updateContainer(broadcasts: ArrayList<BFBroadcast>, viewModel: ContentViewModel) {
        if (broadcasts.isEmpty()) {
            containerMessage.text = "No ${viewModel.labels.broadcastLabelPlural}"
        } else {
            updateItems(broadcasts)
            containerMessage.text = ""
        }

        containerRecyclerView.adapter!!.notifyDataSetChanged()
        isLoading(false)
    }

    private fun updateItems(updatedBroadcasts: ArrayList<BFBroadcast>) {
        // Groups by a full month name, two-digit day and four-digit year in the default locale.
        // groupBy keeps keys in order of first appearance, so sections follow the order of the
        // incoming list and each bucket keeps its original order.
        val broadcastSectionBuckets = updatedBroadcasts.groupBy { SimpleDateFormat("MMMM dd, yyyy").format(it.date) }
        items.clear()

        // Every header is followed by at least one broadcast, so the list always ends with a
        // broadcast; the attach listener depends on that.
        broadcastSectionBuckets.forEach { (sectionName, broadcasts) ->
            items.add(CellSectionHeader(sectionName))
            items.addAll(broadcasts)
        }
    }

    /**
     * The analytics event is sent even when navigation is locked. The lock blocks a second tap
     * until an access event releases it.
     */
    private fun broadcastHolderTapped(broadcast: BFBroadcast, holder: BroadcastViewHolder, isAudioOnly: Boolean) {
        BFAnalyticsEventManager.sendEvent(BFAnalytics.Tapped.Broadcast(broadcast))

        if (BFApplication.navigationLocked) { return }
        BFApplication.navigationLocked = true

        this.lastTappedHolder = holder
        holder.isLoading(true)
        accessHandlerViewModel.checkBroadcastAccessStatus(broadcast, isAudioOnly, AuthenticationType.Token)
    }

    private fun presentBroadcast(broadcast: BFBroadcast, audioOnly: Boolean, purchaseDetails: AppAuthLimits?, location: Location.Info?) {
        // The "ViewModelKey" argument is required here and is passed on so the player can find the
        // same content view model.
        val viewModelKey = requireArguments().getString("ViewModelKey")!!
        startActivity(ConstructIntent.toPlayerActivity(requireContext(), viewModelKey, broadcast, audioOnly, purchaseDetails, location))
    }

    // Cell Attach State Listener

    private class BroadcastCellAttachListener(
        private val broadcastCellContainer: BroadcastCellContainerFragment,
        private val broadcastViewModel: BroadcastViewModel,
        private val broadcastFilter: BroadcastFilterModel,
        private val broadcastSearchParams: BFBroadcastSearch) : RecyclerView.OnChildAttachStateChangeListener {

        /**
         * Each time a cell attaches, it is compared with the last loaded broadcast; a match means
         * the user scrolled to the end, so the next page is requested.
         */
        override fun onChildViewAttachedToWindow(view: View) {
            if (broadcastCellContainer.items.size > 0) {
                if (isLastSelectedBroadcast(broadcastCellContainer.items.last() as BFBroadcast?, view)) {
                    broadcastViewModel.loadMoreBroadcasts(broadcastFilter, broadcastSearchParams)
                }
            }
        }

        override fun onChildViewDetachedFromWindow(view: View) { }

        private fun isLastSelectedBroadcast(lastBroadcast: BFBroadcast?, view: View): Boolean {
            if (lastBroadcast == null) { return false }

            // Header cells have no broadcastId view, and placeholder cells have an empty id, so
            // neither kind triggers a load.
            val id = view.findViewById<TextView>(R.id.broadcastId) ?: return false
            if (id.text.isEmpty()) { return false }

            return id.text.toString().toLong() == lastBroadcast.id
        }
    }

    // Adapter

    private class BroadcastAdapter(
        private val broadcastCellContainer: BroadcastCellContainerFragment,
        private val viewModel: ContentViewModel,
        private val broadcastViewModel: BroadcastViewModel)  : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        /**
         * View type 0 is a date header; type 1 is a broadcast cell, which also serves as a
         * placeholder.
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            return when (viewType) {
                0 -> createHeaderView(parent)
                else -> createBroadcastView(parent)
            }
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            if (holder is CellSectionHeaderViewHolder) {
                holder.header = broadcastCellContainer.items[position] as CellSectionHeader
            }
            if (holder is BroadcastViewHolder) {
                // Positions past the end of items bind null, which renders a blank placeholder
                // cell.
                holder.broadcast = if (position < broadcastCellContainer.items.size && broadcastCellContainer.items[position] != null) broadcastCellContainer.items[position] as BFBroadcast else null
            }
        }

        override fun getItemCount(): Int {
            // while more pages can be loaded, extra placeholder cells are shown
            return if (broadcastViewModel.endOfContent() || !broadcastViewModel.hasBroadcastsToPresent()) {
                broadcastCellContainer.items.size
            } else {
                // With 10 items and more pages available, the count is 10 + 25 - 1 = 34, so 24
                // placeholder rows follow the real cells.
                broadcastCellContainer.items.size + 25 - 1
            }
        }

        /**
         * Positions beyond the items report type 1 and get the broadcast layout, which
         * placeholders need.
         */
        override fun getItemViewType(position: Int): Int {
            if (position < broadcastCellContainer.items.size && broadcastCellContainer.items[position] is CellSectionHeader) {
                return 0
            }
            return 1
        }

        private fun createHeaderView(parent: ViewGroup): RecyclerView.ViewHolder {
            val v = LayoutInflater.from(parent.context).inflate(R.layout.view_holder_cell_section_header, parent, false)
            return CellSectionHeaderViewHolder(v)
        }

        private fun createBroadcastView(parent: ViewGroup): RecyclerView.ViewHolder {
            val v = LayoutInflater.from(parent.context).inflate(R.layout.view_holder_broadcast, parent, false)
            return BroadcastViewHolder(v, viewModel, broadcastCellContainer)
        }
    }

    // Custom View Holder that represents the header in a RecyclerView.ViewHolder.

    private class CellSectionHeaderViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val headerTitle = itemView.findViewById<TextView>(R.id.headerTitle)
        var header: CellSectionHeader? = null
            set(header) {
                field = header
                // A null header keeps whatever text the recycled view already shows.
                header?.let { headerTitle.text = header.label }
            }
    }

    private class BroadcastViewHolder(itemView: View, private val viewModel: ContentViewModel, private val container: BroadcastCellContainerFragment)
        : RecyclerView.ViewHolder(itemView), View.OnClickListener, View.OnLongClickListener {

        /**
         * Setting this redraws the whole cell; null resets it to the placeholder look.
         */
        var broadcast: BFBroadcast? = null
            set(broadcast) {
                field = broadcast

                if (broadcast != null) {
                    broadcastId.text = broadcast.id.toString()
                    broadcastTitle.text = broadcast.title

                    // lock layout
                    when (broadcast.requireLogin) {
                        BFBroadcast.BFRequireLogin.No -> {
                            lockLayout.visibility = View.GONE
                        }

                        BFBroadcast.BFRequireLogin.Login -> {
                            lockLayout.visibility = View.VISIBLE
                            lockImage.setImageResource(R.drawable.require_login_lock)
                        }

                        BFBroadcast.BFRequireLogin.PPV -> {
                            lockLayout.visibility = View.VISIBLE
                            lockImage.setImageResource(R.drawable.require_login_lock)
                        }
                    }
                    regionLocked.visibility = if (broadcast.isRegionBlocking) View.VISIBLE else View.GONE

                    // The live label shows for Streaming and Stopped broadcasts and is hidden for
                    // every other status.
                    if (broadcast.status != BFBroadcastEnums.Status.Streaming) {
                        when (broadcast.status) {
                            BFBroadcastEnums.Status.Stopped -> {
                                liveLabel.visibility = View.VISIBLE
                            }
                            else -> {
                                liveLabel.visibility = View.GONE
                            }
                        }
                    } else {
                        liveLabel.visibility = View.VISIBLE
                    }

                    // Set Section Title
                    val section = viewModel.sections.firstOrNull { it.id == broadcast.sectionId }
                    if (section != null) {
                        sectionTitle.text = section.title
                    } else {
                        sectionTitle.text = ""
                    }

                    val requestOptions =
                        RequestOptions.placeholderOf(R.drawable.default_broadcast_background)
                    val glideInstance = Glide.with(itemView.context)

                    glideInstance.load(broadcast.mediumImage).apply(requestOptions).into(posterImage)

                    // This check decides the lock's final visibility: with no login required the
                    // lock is hidden but keeps its space; for any other value it is shown.
                    if (broadcast.requireLogin == BFBroadcast.BFRequireLogin.No) {
                        lockLayout.visibility = View.INVISIBLE
                    } else {
                        lockLayout.visibility = View.VISIBLE
                    }
                } else {
                    broadcastId.text = ""
                    broadcastTitle.text = ""
                    liveLabel.visibility = View.INVISIBLE
                    sectionTitle.text = ""
                    posterImage.setImageResource(R.drawable.default_broadcast_background)
                    lockLayout.visibility = View.INVISIBLE
                }
            }

        private val broadcastTitle: TextView = itemView.findViewById(R.id.broadcastTitle)
        private val liveLabel: TextView = itemView.findViewById(R.id.liveLabel)
        private val sectionTitle: TextView = itemView.findViewById(R.id.sectionTitle)
        private val posterImage: ImageView = itemView.findViewById(R.id.posterImage)
        private val lockLayout: FrameLayout = itemView.findViewById(R.id.lockLayout)
        private val lockImage: ImageView = itemView.findViewById(R.id.lockImage)
        private val audioOnlyButton: ImageButton = itemView.findViewById(R.id.audioOnlyButton)

        private val broadcastId: TextView = itemView.findViewById(R.id.broadcastId)

        private val loadingIcon = itemView.findViewById<FrameLayout>(R.id.loadingIcon)
        private val regionLocked = itemView.findViewById<FrameLayout>(R.id.regionLockedIcon)

        /**
         * Each cell starts with its spinner hidden. Tapping the cell requests normal playback, and
         * the audio button requests audio only.
         */
        init {
            itemView.setOnClickListener(this)
            itemView.setOnLongClickListener(this)

            isLoading(false)

            audioOnlyButton.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View?) {
                    broadcast?.let { container.broadcastHolderTapped(it, this@BroadcastViewHolder, true) }
                }
            })
        }

        override fun onClick(view: View?) {
            broadcast?.let { container.broadcastHolderTapped(it, this, false) }
        }

        override fun onLongClick(v: View?): Boolean {
            // developer details are only offered in the in-house build
            if (com.brivaza.bfandroid.BuildConfig.APPLICATION_ID == "com.brivaza.bft") {
                broadcast?.let {
                    BFApplication.showAlert(container.parentFragmentManager, "Dev Options", it.description)
                }
                // The long press is consumed even when no broadcast is bound.
                return true
            } else {
                return false
            }
        }

        /**
         * Shows or hides this cell's spinner; the container calls it around the access check.
         */
        fun isLoading(value: Boolean) {
            loadingIcon.visibility = if (value) View.VISIBLE else View.GONE
        }
    }
}
