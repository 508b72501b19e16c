package com.brivaza.bfandroid.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ExpandableListView
import android.widget.ImageButton
import android.widget.LinearLayout
import androidx.fragment.app.Fragment
import com.brivaza.bfandroid.R
import com.brivaza.bfandroid.utils.parentActivity
import com.brivaza.bfcommon.BFApplication
import com.brivaza.bfsdk.SettingsManager
import com.brivaza.bfsdk.models.api.BFSection
import com.brivaza.bfsdk.models.api.BFSite
import com.brivaza.bfsdk.viewmodels.ContentViewModel
import com.google.firebase.messaging.FirebaseMessaging

class EditNotificationsFragment : Fragment() {

    companion object {
        /**
         * Builds the topic as "domain.siteId.sectionId", e.g. domain "d", site 12, section 4 gives
         * "d.12.4". The same string is used to subscribe, to unsubscribe and as the entry stored
         * by SettingsManager, so a format change would leave stored topics that no longer match.
         */
        fun getTopic(domain: String, site: BFSite, section: BFSection): String{
            return "${domain}.${site.id}.${section.id}"
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_edit_notifications, container, false)
        // A missing key falls back to the literal "Null". The lookup below then throws if no view
        // model is registered under it.
        val vmKey = arguments?.getString("ViewModelKey") ?: "Null"

        val vm = BFApplication.getViewModelFromKey(vmKey)!!

        val organizedSites = createSectionToSiteRepresentation(vm)

        configureHeader(view, vm)
        configureListView(view, vm, organizedSites)

        return view
    }

    /**
     * Every site gets one entry per view-model section, in sectionsComparator order. Child
     * positions therefore refer to the same section order in every group.
     */
    private fun createSectionToSiteRepresentation(viewModel: ContentViewModel): ArrayList<NotificationSite>{
        var organizedSites = arrayListOf<NotificationSite>()
        for (site in viewModel.sites.sortedWith(sitesComparator())){
            var siteSections = arrayListOf<NotificationSection>()
            for (section in viewModel.sections.sortedWith(sectionsComparator())){
                siteSections.add(NotificationSection(section))
            }
            val notificationSite = NotificationSite(viewModel.vCloud.domain, site, siteSections)
            organizedSites.add(notificationSite)
        }

        return organizedSites
    }

    private fun configureHeader(view: View, viewModel: ContentViewModel){
        // the statusBar is behind the status bar
        val statusBar = view.findViewById<View>(R.id.statusBar)
        statusBar.setBackgroundColor(viewModel.primaryThemeColor)

        val params: ViewGroup.LayoutParams = statusBar.layoutParams
        // Sizes the coloured strip to the system status bar height.
        params.height = BFApplication.getStatusBarHeight(BFApplication.applicationContext().resources)

        val header = view.findViewById<LinearLayout>(R.id.header)
        header.setBackgroundColor(viewModel.primaryThemeColor)

        val backButton = view.findViewById<ImageButton>(R.id.backButton)
        backButton.setOnClickListener {
            // Taps are ignored while navigation is locked.
            if (BFApplication.navigationLocked){ return@setOnClickListener }
            parentActivity.popContent()
        }

        parentActivity.lockLeftDrawerSwipe()

        val infoButton = view.findViewById<ImageButton>(R.id.infoButton)
        infoButton.setOnClickListener {
            if (BFApplication.navigationLocked){ return@setOnClickListener }
            parentActivity.toggleRightDrawer()
        }
    }

    private fun configureListView(rootView: View, viewModel: ContentViewModel, organizedSites: ArrayList<NotificationSite>){
        val expandableListView = rootView.findViewById<ExpandableListView>(R.id.editNotificationsExpandableListView)
        expandableListView.setAdapter(EditNotificationsAdapter(requireActivity(), organizedSites, viewModel.vCloud.domain))

        expandableListView.setOnChildClickListener { parent, v, groupPosition, childPosition, id ->

            // The SDK manages a list of firebase notification topics and saves it to preferences. We fetch that list here.
            var notificationTopics = SettingsManager.fetchNotificationTopics(requireContext())

            // Child 0 acts on the whole group, and every other child acts on a single section.
            if (childPosition == 0){
                // The current checkbox is representing "ALL SECTION", meaning tapping it will subscribe or unsubscribe
                // from all of its sections. Therefore we look at whether the current section had been checked by it's same
                // notification preferences applying to all of its sections.
                if (organizedSites[groupPosition].checkIfAllSectionsAreSelected()) {
                    // "ALL SECTION" is checked, which means all sections should now be unsubscribed.
                    // Index 0 is the "All Sections" entry itself, so the loop starts at 1.
                    for (i in 1 until organizedSites[groupPosition].sections.size){
                        // The Firebase call runs asynchronously. The stored list is updated
                        // without waiting for its result.
                        val firebaseTopic = getTopic(viewModel.vCloud.domain, organizedSites[groupPosition].site, organizedSites[groupPosition].sections[i].section)
                        FirebaseMessaging.getInstance().unsubscribeFromTopic(firebaseTopic)

                        // Notification Topics form a list which is managed by SettingsManager and saved to preferences.
                        notificationTopics.remove(firebaseTopic)
                    }
                }else{
                    // "ALL SECTION" is unchecked, which means all sections should now be subscribed to
                    for (i in 1 until organizedSites[groupPosition].sections.size){
                        val firebaseTopic = getTopic(viewModel.vCloud.domain, organizedSites[groupPosition].site, organizedSites[groupPosition].sections[i].section)

                        // Already-stored topics are skipped, so the saved list gains no duplicates
                        // and Firebase gets no repeat subscription.
                        if (!notificationTopics.contains(firebaseTopic)){
                            FirebaseMessaging.getInstance().subscribeToTopic(firebaseTopic)
                            notificationTopics.add(firebaseTopic)
                        }
                    }
                }
            }else{
                // The selected checkbox represents a specific section, so its subscription is toggled.
                val firebaseTopic = getTopic(viewModel.vCloud.domain, organizedSites[groupPosition].site, organizedSites[groupPosition].sections[childPosition].section)
                if (notificationTopics.contains(firebaseTopic)){
                    // The topic is subscribed: unsubscribe and drop it from the stored topics.
                    FirebaseMessaging.getInstance().unsubscribeFromTopic(firebaseTopic)
                    // Removes every copy of the topic, not only the first.
                    notificationTopics.removeAll { it == firebaseTopic }
                }else{
                    // The topic is not subscribed yet: subscribe and store it.
                    if (!notificationTopics.contains(firebaseTopic)){
                        FirebaseMessaging.getInstance().subscribeToTopic(firebaseTopic)
                        notificationTopics.add(firebaseTopic)
                    }
                }
            }

            // Saves once per tap, after all changes for the group or section are applied.
            SettingsManager.saveNotificationTopics(requireContext(), notificationTopics)
            ((expandableListView.expandableListAdapter) as EditNotificationsAdapter).notifyDataSetChanged()
            // Returning true marks the child click as handled.
            true
        }
    }
}
