/*
 * Adapts a list of NotificationSite objects for an expandable list, with each site as a group and
 * its sections as children. Each group row shows the site title. Child 0 of each group is a Select
 * All / Deselect All row, and every other child shows its section title and a check icon. The icon
 * is visible only when the topic built by EditNotificationsFragment.getTopic from the domain, site
 * and section is among the topics SettingsManager has stored. Rows reuse convertView where it is
 * given.
 */
package com.brivaza.bfandroid.ui.fragment

import android.view.View
import android.view.ViewGroup
import android.widget.BaseExpandableListAdapter
import android.widget.ImageView
import android.widget.TextView

import androidx.fragment.app.FragmentActivity

import com.brivaza.bfandroid.R
import com.brivaza.bfcommon.BFApplication
import com.brivaza.bfsdk.SettingsManager

internal class EditNotificationsAdapter(
        val context: FragmentActivity,
        val sites: ArrayList<NotificationSite>,
        private val domain: String
) : BaseExpandableListAdapter() {
    override fun getChild(groupPosition: Int, childPosition: Int): Any {
        // getChildView draws index 0 as the select-all row, so the child count from
        // getChildrenCount includes it.
        return sites[groupPosition].sections[childPosition]
    }

    override fun getChildId(groupPosition: Int, childPosition: Int): Long {
        return childPosition.toLong()
    }

    override fun getChildView(groupPosition: Int, childPosition: Int, isLastChild: Boolean, convertView: View?, parent: ViewGroup?): View {
        // Set up the view
        var childView = convertView
        if (childView == null) {
            val inflater = context.layoutInflater
            childView = inflater.inflate(R.layout.view_holder_expandable_item, null)
        }

        // Set the title
        val itemTitle = childView?.findViewById<TextView>(R.id.itemTitle)
        val checkIcon = childView?.findViewById<ImageView>(R.id.checkIcon)
        // The label reflects the site's current selection, so it reads Deselect All once every
        // section is selected.
        if (childPosition == 0) {
            if (sites[groupPosition].checkIfAllSectionsAreSelected()) {
                itemTitle?.text = "Deselect All"
            } else {
                itemTitle?.text = "Select All"
            }
            // The icon is hidden explicitly because a recycled view may still show it from a
            // section row.
            checkIcon?.visibility = View.INVISIBLE
        } else {
            itemTitle?.text = sites[groupPosition].sections[childPosition].section.title

            val topic = EditNotificationsFragment.getTopic(domain, sites[groupPosition].site,
                    sites[groupPosition].sections[childPosition].section)
            // Stored topics are fetched again each time a section row is bound, so the check
            // always matches what SettingsManager currently holds.
            val topics = SettingsManager.fetchNotificationTopics(BFApplication.applicationContext())
            if (topics.contains(topic)) {
                checkIcon?.visibility = View.VISIBLE
            } else {
                checkIcon?.visibility = View.INVISIBLE
            }
        }

        return childView!!
    }

    override fun getChildrenCount(groupPosition: Int): Int {
        return sites[groupPosition].sections.size
    }

    override fun getGroup(groupPosition: Int): Any {
        return sites[groupPosition]
    }

    override fun getGroupCount(): Int {
        return sites.size
    }

    override fun getGroupId(groupPosition: Int): Long {
        return groupPosition.toLong()
    }

    override fun getGroupView(groupPosition: Int, isExpanded: Boolean, convertView: View?, parent: ViewGroup?): View {
        // Set up the view
        var headerView = convertView
        if (headerView == null) {
            val inflater = context.layoutInflater
            // The view is inflated with no parent, so its layout params are not taken from the
            // list.
            headerView = inflater.inflate(R.layout.view_holder_expandable_header, null)
        }

        // Set the title
        val headerTitle = headerView?.findViewById<TextView>(R.id.headerTitle)
        headerTitle?.text = sites[groupPosition].site.title

        return headerView!!
    }

    override fun hasStableIds(): Boolean {
        return true
    }

    override fun isChildSelectable(groupPosition: Int, childPosition: Int): Boolean {
        return true
    }

}
