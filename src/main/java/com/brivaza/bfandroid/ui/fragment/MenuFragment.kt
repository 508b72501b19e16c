/*
 * Builds the side drawer menu from the view model found through the fragment arguments. The last
 * Settings row supplies the settings entries, and the view model's links supply the link entries.
 * configureMenuItems flattens both into one list in which each MenuGroup header is followed by its
 * own MenuItems. MenuAdapter then picks a header or an item view holder from the class of each
 * element. A tapped item logs an analytics event and calls menuItemClicked, which pushes content
 * panes, opens login or launches a browser tab, and then toggles the left drawer.
 */
package com.brivaza.bfandroid.ui.fragment

import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.TextView

import androidx.browser.customtabs.CustomTabsIntent
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.brivaza.bfandroid.BuildConfig
import com.brivaza.bfandroid.R
import com.brivaza.bfandroid.utils.ConstructFragmentBundle
import com.brivaza.bfandroid.utils.ConstructIntent
import com.brivaza.bfandroid.utils.parentActivity
import com.brivaza.bfcommon.BFAnalytics
import com.brivaza.bfcommon.BFAnalyticsEventManager
import com.brivaza.bfcommon.BFApplication
import com.brivaza.bfsdk.SettingsManager
import com.brivaza.bfsdk.models.appconfig.BFAbout
import com.brivaza.bfsdk.models.appconfig.BFEditNotifications
import com.brivaza.bfsdk.models.appconfig.BFEditSites
import com.brivaza.bfsdk.models.appconfig.BFRow
import com.brivaza.bfsdk.models.appconfig.BFSearch
import com.brivaza.bfsdk.models.appconfig.BFSettings
import com.brivaza.bfsdk.models.appconfig.BFUserManagement
import com.brivaza.bfsdk.viewmodels.ContentViewModel

class MenuFragment : Fragment() {

	override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,  savedInstanceState: Bundle?): View? {
		val rootView = inflater.inflate(R.layout.fragment_menu, container, false)

		// The key is passed to the adapter and from there to every screen and intent the menu
		// opens, so they all receive the same key.
		val viewModelKey = requireArguments().getString("ViewModelKey")!!
		val viewModel = BFApplication.getViewModelFromBundle(requireArguments())

		// Starts from empty settings. If several rows have the Settings type, the last one wins
		// because the loop keeps overwriting. With no rows or no Settings row, the menu still gets
		// the Login entry.
		var settingsParams: BFSettings = BFSettings()
		viewModel.layout.rows?.let { rows ->
			for (row in rows) {
				if (row != null && row.type == BFRow.Type.Settings) {
					settingsParams = row.settingsParams
				}
			}
		}

		val menuItems = configureMenuItems(settingsParams, viewModel)

		val menuRecyclerView = rootView.findViewById<RecyclerView>(R.id.menuRecyclerView).apply {
			layoutManager = LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false)
			adapter = MenuAdapter(this@MenuFragment, menuItems, viewModelKey, viewModel.primaryThemeColor)
		}

		// The click listener is set even on white-labeled view models, but there the button is
		// gone and cannot be tapped.
		configureLogo(rootView, viewModel.whiteLabeled, viewModel.primaryThemeColor)

		return rootView
	}

	private fun configureLogo(rootView: View, isWhiteLabeled: Boolean, color: Int) {
		val logoButton = rootView.findViewById<ImageButton>(R.id.logoButton)
		logoButton.setOnClickListener(object: View.OnClickListener{
			override fun onClick(view: View?) {
				// The toolbar takes the view model's primary theme color. The tab slides in from
				// the right and slides back out to the right on exit.
				val customTabsIntent = CustomTabsIntent.Builder().apply {
					setToolbarColor(color)
					setShowTitle(true)
					setStartAnimations(requireActivity(), R.anim.slide_in_right, R.anim.slide_out_left)
					setExitAnimations(requireActivity(), R.anim.slide_in_left, R.anim.slide_out_right)
				}.build()

				customTabsIntent.launchUrl(requireActivity(), Uri.parse("https://www.vendor.example/"))
			}
		})

		if (isWhiteLabeled) {
			logoButton.visibility = View.GONE
		}
	}

	private fun configureMenuItems(settings: BFSettings, viewModel: ContentViewModel): ArrayList<MenuBaseItem> {
		val settingsMenuItems: ArrayList<MenuItem> = ArrayList()
		val linksMenuItems: ArrayList<MenuItem> = ArrayList()

		// offer editing notifications while the user has not been warned about Google Play Services
		if (!SettingsManager.fetchUserWarnedAboutGooglePlayServices(requireContext())) {
			// Replaces whatever editNotifications value the settings held with a new one whose
			// text uses the plural broadcast label in lowercase; for example, a label of "Alerts"
			// yields "types of alerts".
			settings.editNotifications = BFEditNotifications()
			settings.editNotifications.title = "Edit Notifications"
			settings.editNotifications.description = "Select which types of ${viewModel.labels.broadcastLabelPlural.toLowerCase()} you'd like to receive remote notifications for."
		}

		// Config-supplied user-management entries are always skipped, and exactly one Login entry
		// is appended afterwards. Fire flavors also drop notification editing. Search is skipped
		// here, not cleared, because the content containers read it from the same settings.
		for (setting in settings.items) {
			if ((BuildConfig.FLAVOR.contains("fire")
				&& setting is BFEditNotifications) || setting is BFUserManagement || setting is BFSearch) {
				continue
			}

			// Settings entries carry a null link, so menuItemClicked routes them by their setting
			// type alone.
			settingsMenuItems.add(MenuItem(setting.title, null, setting))
		}
		settingsMenuItems.add(MenuItem("Login", null, BFUserManagement()))

		for (navigationItem in viewModel.links) {
			val title = navigationItem.label
			// Each link becomes an item with no setting, so a tap on it reaches the else branch of
			// menuItemClicked and opens in the browser.
			navigationItem.url.let { linksMenuItems.add(MenuItem(title, it, null)) }

		}

		val settingsMenuGroup = MenuGroup("Settings", settingsMenuItems)
		val linksMenuGroup = MenuGroup("Links", linksMenuItems)

		// The order is the Settings header, its items, the Links header, then its items. For
		// example, 3 settings and 2 links give 7 rows, with headers at positions 0 and 4.
		val menuItems: ArrayList<MenuBaseItem> = ArrayList()
		menuItems.apply {
			add(settingsMenuGroup)
			addAll(settingsMenuGroup.items)

			add(linksMenuGroup)
			addAll(linksMenuGroup.items)
		}

		return menuItems
	}

	/**
	 * The left pane is always empty. Any entry with a setting gets an information pane on the
	 * right that shows the setting's description, and the when block then dispatches on the
	 * setting's type.
	 */
	private fun menuItemClicked(menuItem: MenuItem, viewModelKey: String, color: Int) {
		val leftBundle = ConstructFragmentBundle.forEmpty()
		var rightBundle = ConstructFragmentBundle.forEmpty()
		menuItem.setting?.let {
			rightBundle = ConstructFragmentBundle.forInfo("Information", menuItem.setting.description)
		}

		when(menuItem.setting) {
			is BFEditSites -> {
				parentActivity.pushContent(leftBundle, ConstructFragmentBundle.forEditSites(viewModelKey, menuItem.setting), rightBundle)
			}
			is BFUserManagement -> {
				// A case-insensitive match on one application id sends the user to the debug login
				// screen instead of the normal one. Both screens receive the view model key.
				val intent = if (BuildConfig.APPLICATION_ID.equals("com.example.debugapp", true)) {
					ConstructIntent.toDebugLogin(BFApplication.applicationContext())
				} else {
					ConstructIntent.toLogin(BFApplication.applicationContext())
				}

				intent.putExtra("ViewModelKey", viewModelKey)

				activity?.startActivity(intent)
			}
			is BFEditNotifications -> {
				parentActivity.pushContent(leftBundle, ConstructFragmentBundle.forEditNotification(viewModelKey), rightBundle)
			}
			is BFAbout -> {
				parentActivity.pushContent(leftBundle, ConstructFragmentBundle.forAbout(viewModelKey, menuItem.setting), rightBundle)
			}
			else -> {
				// Link items and any setting type not listed above land here. Only items with a
				// link open a tab, so an unlisted setting with no link only toggles the drawer.
				val intentBuilder = ConstructIntent.toWebBrowser(requireActivity(), color)

				menuItem.link?.let {
					intentBuilder.launchUrl(parentActivity, it)
				}
			}
		}

		// This runs after every branch, so the drawer is toggled even when a separate activity or
		// tab opens.
		parentActivity.toggleLeftDrawer()
	}

	private class MenuAdapter(private val menuFragment: MenuFragment, private val menuItems: ArrayList<MenuBaseItem>, private val viewModelKey: String, private val primaryColor: Int) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
		/**
		 * Any view type other than typeGroup gets the item layout in onCreateViewHolder.
		 */
		private val typeGroup = 1
		private val typeItem = 0

		override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
			return when (viewType) {
				typeGroup -> {
					val groupView = LayoutInflater.from(parent.context).inflate(R.layout.view_holder_menu_group, parent, false)
					MenuGroupViewHolder(groupView)
				}
				else -> {
					val itemView = LayoutInflater.from(parent.context).inflate(R.layout.view_holder_menu_item, parent, false)
					MenuItemViewHolder(itemView, menuFragment, viewModelKey, primaryColor)
				}
			}
		}

		override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
			val menuItem = menuItems[position]

			// Both class checks are needed because the element and the holder are typed only by
			// their base classes. If they don't match, the holder is left unbound.
			if (menuItem is MenuGroup && holder is MenuGroupViewHolder) {
				holder.menuGroup = menuItem
			}

			if (menuItem is MenuItem && holder is MenuItemViewHolder) {
				holder.menuItem = menuItem
			}
		}

		override fun getItemCount(): Int {
			return menuItems.size
		}

		override fun getItemViewType(position: Int): Int {
			return if (menuItems[position] is MenuGroup) typeGroup else typeItem
		}
	}

	private class MenuGroupViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
		private val groupTitle: TextView = itemView.findViewById(R.id.groupTitle)

		/**
		 * Setting the group also writes its title to the view. A null value clears the text.
		 */
		var menuGroup: MenuGroup? = null
			set(value) {
				field = value

				groupTitle.text = value?.title
			}
	}

	private class MenuItemViewHolder(itemView: View, private val menuFragment: MenuFragment, private val viewModelKey: String, private val primaryColor: Int) : RecyclerView.ViewHolder(itemView), View.OnClickListener {
		private val itemTitle: TextView = itemView.findViewById(R.id.itemTitle)

		init {
			// The holder listens for clicks itself, so a click acts on whichever item was bound to
			// it last.
			itemView.setOnClickListener(this)
		}

		var menuItem: MenuItem? = null
			set(value) {
				field = value

				itemTitle.text = value?.title
			}

		override fun onClick(view: View) {
			// A click on a holder that was never bound does nothing. Link items log their link and
			// setting items log their title, and the callback runs in both cases.
			menuItem?.let {
				// Analytic Event
				if (menuItem?.link != null) {
					BFAnalyticsEventManager.sendEvent(BFAnalytics.Tapped.MenuItemWithLink(menuItem!!.link.toString()))
				} else if (menuItem?.setting != null) {
					BFAnalyticsEventManager.sendEvent(BFAnalytics.Tapped.MenuItem(menuItem!!.title))
				}

				menuFragment.menuItemClicked(it, viewModelKey, primaryColor)
			}
		}
	}
}
