/*
 * Shows the embedded apps carried in the fragment's arguments as a scrolling list and opens one
 * when it is tapped. onCreateView attaches the adapter and calls refresh, which copies the
 * embeddedApps of the "embeddedAppParams" parcelable into the inherited items list. The adapter
 * and every view holder read that same items list from the fragment, and a tap goes from the
 * holder back to navigateToEmbeddedApp. That method sets the global BFApplication.navigationLocked
 * flag and the cell's spinner, fetches the app config in a coroutine, builds a ContentViewModel
 * and pushes the content screen once its status reports Finished. On a failed fetch, an error
 * status or Finished, it clears the lock and the spinner again.
 */
package com.brivaza.bfandroid.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import com.brivaza.bfandroid.R
import com.brivaza.bfandroid.utils.ConstructFragmentBundle
import com.brivaza.bfandroid.utils.parentActivity
import com.brivaza.bfcommon.BFAnalytics
import com.brivaza.bfcommon.BFAnalyticsEventManager
import com.brivaza.bfcommon.BFApplication
import com.brivaza.bfsdk.BFAlertCode
import com.brivaza.bfsdk.models.appconfig.BFApp
import com.brivaza.bfsdk.models.appconfig.BFEmbeddedApp
import com.brivaza.bfsdk.viewmodels.ContentViewModel
import com.brivaza.bfsdk.viewmodels.ContentViewModelStatus
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import kotlinx.coroutines.launch

class EmbeddedAppCellContainerFragment : CellContainerFragment() {

    /**
     * Built in onCreateView from the plural app label, e.g. "No Apps" when appLabelPlural is
     * "Apps", and shown by refresh when there are no items.
     */
    private var emptyContainerMessage = ""

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = super.onCreateView(inflater, container, savedInstanceState)
        val args = requireArguments()
        val appConfigViewModel = BFApplication.getViewModelFromBundle(args)
        emptyContainerMessage = "No ${appConfigViewModel.labels.appLabelPlural}"

        // The adapter must be set before refresh runs, because refresh reaches it through
        // adapter!! and would throw on null.
        containerRecyclerView.adapter = EmbeddedAppAdapter(this)

        this.refresh()

        return view
    }

    /**
     * Rebuilds the list only from the arguments bundle, so it always shows the apps passed in when
     * the fragment was created.
     */
    override fun refresh() {
        isLoading(true)
        this.items.clear()

        val params = requireArguments().getParcelable<BFEmbeddedApp>("embeddedAppParams")!!
        containerRecyclerView.adapter!!.notifyDataSetChanged()
        containerMessage.text = ""

        // Items are stored untyped, and onBindViewHolder casts each one back to BFApp.
        params.embeddedApps.forEach { embeddedApp -> this.items.add(embeddedApp) }

        // For example, zero embedded apps leaves emptyContainerMessage showing instead of a blank
        // screen.
        if (items.size > 0) {
            containerMessage.text = ""
        } else {
            containerMessage.text = emptyContainerMessage
        }
        containerRecyclerView.adapter!!.notifyDataSetChanged()
        isLoading(false)
    }

    override fun sendViewToFront() {
        super.sendViewToFront()
        // Sent on every return to the front, after the base class has done its own work.
        BFAnalyticsEventManager.sendEvent(BFAnalytics.Shown.EmbeddedAppContainer)
    }

    private class EmbeddedAppAdapter(
        private val embeddedAppCellContainer: EmbeddedAppCellContainerFragment,
    ) : RecyclerView.Adapter<EmbeddedAppViewHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): EmbeddedAppViewHolder {
            val layoutInflater = LayoutInflater.from(parent.context)
            val view: View =
                layoutInflater.inflate(R.layout.view_holder_embedded_app, parent, false)
            return EmbeddedAppViewHolder(view, embeddedAppCellContainer)
        }

        override fun onBindViewHolder(holder: EmbeddedAppViewHolder, position: Int) {
            // A position past the current items size leaves the holder's previous content as it is
            // instead of throwing.
            if (position < embeddedAppCellContainer.items.size) {
                val embeddedApp = embeddedAppCellContainer.items[position]
                holder.embeddedApp = embeddedApp as BFApp
            }
        }

        override fun getItemCount(): Int {
            return embeddedAppCellContainer.items.size
        }
    }

    internal class EmbeddedAppViewHolder(
        itemView: View,
        private val embeddedAppCellContainer: EmbeddedAppCellContainerFragment,
    ) : RecyclerView.ViewHolder(itemView), View.OnClickListener {

        private val embeddedAppTitle: TextView = itemView.findViewById(R.id.embeddedAppTitle)
        private val thumbnailImage: ImageView = itemView.findViewById(R.id.thumbnailImage)
        private val loadingIcon: FrameLayout = itemView.findViewById(R.id.loadingIcon)

        /**
         * Assigning repaints the cell: a value shows its title and loads its thumbnail with the
         * default background as placeholder, and null clears the title and shows that background.
         */
        var embeddedApp: BFApp? = null
            set(value) {
                field = value
                if (value != null) {
                    embeddedAppTitle.text = value.title

                    val options =
                        RequestOptions.placeholderOf(R.drawable.default_embedded_app_background)

                    Glide.with(itemView.context).load(value.thumbnailMediumUrl).apply(options)
                        .into(thumbnailImage)
                } else {
                    embeddedAppTitle.text = ""
                    thumbnailImage.setImageResource(R.drawable.default_embedded_app_background)
                }
            }

        var loading: Boolean = false
            set(value) {
                field = value
                if (value) {
                    loadingIcon.visibility = View.VISIBLE
                } else {
                    // INVISIBLE rather than GONE keeps the spinner's space in the layout, so the
                    // cell does not shift when loading ends.
                    loadingIcon.visibility = View.INVISIBLE
                }
            }

        override fun onClick(v: View) {
            // The analytics event needs a non-null app, but navigation is requested either way.
            embeddedApp?.let { BFAnalyticsEventManager.sendEvent(BFAnalytics.Tapped.EmbeddedApp(it)) }
            embeddedAppCellContainer.navigateToEmbeddedApp(embeddedApp, this)
        }

        init {
            itemView.setOnClickListener(this)
        }
    }

    private fun navigateToEmbeddedApp(embeddedApp: BFApp?, holder: EmbeddedAppViewHolder) {
        // Prevent multiple pushes
        if (BFApplication.navigationLocked) return
        // The lock lives in BFApplication, so taps on any other cell are ignored too until it is
        // cleared below.
        BFApplication.navigationLocked = true
        holder.loading = true

        parentActivity.disableLiveLinearPlayer()

        lifecycleScope.launch {
            // runCatching turns a failed config fetch into a Result, so the failure branch can
            // show an alert and unlock.
            val bfAppConfigResult = runCatching {
                BFApplication.getAppConfigAsync(embeddedApp!!.srcUrl)
            }

            bfAppConfigResult.onFailure {
                BFApplication.showAlert(parentFragmentManager, BFAlertCode.failedToLoadAppConfig)
                BFApplication.navigationLocked = false
                holder.loading = false
                // Leaves the coroutine, so nothing below runs after a failure.
                return@launch
            }
            // The failure branch has already returned, so this only unwraps a successful result.
            val bfAppConfig = bfAppConfigResult.getOrThrow()

            // Initialize viewModel for content
            val clientAPIInstance = BFApplication.getClientAPIInstance(requireContext())
            val contentViewModel = ContentViewModel(
                clientAPIInstance,
                requireContext(),
                bfAppConfig,
                embeddedApp!!.srcUrl
            )

            // The global domain is taken from the new view model before any content is pushed.
            BFApplication.setDomainFrom(contentViewModel)
            val contentBundle = ConstructFragmentBundle.forContentContainer(embeddedApp.srcUrl, true)
            val contentEmptyBundle = ConstructFragmentBundle.forEmpty()

            // Observed with the fragment as lifecycle owner, so updates stop when it is destroyed,
            // and every status other than Finished is treated as an error.
            contentViewModel.status.observe(
                this@EmbeddedAppCellContainerFragment
            ) { status: ContentViewModelStatus ->
                if (status == ContentViewModelStatus.Finished) {
                    parentActivity.pushContent(
                        contentEmptyBundle,
                        contentBundle,
                        contentEmptyBundle
                    )
                    BFApplication.navigationLocked = false
                    holder.loading = false
                } else {
                    val bfAlertCode = contentViewModel.getErrorCodeFromStatus(status)
                    BFApplication.showAlert(parentFragmentManager, bfAlertCode)
                    BFApplication.navigationLocked = false
                    holder.loading = false
                }
            }

            // The observer is registered before configure starts the work that updates status.
            contentViewModel.configure()
        }
    }
}
