/*
 * Builds an About screen from the required "about" BFAbout argument and a content view model found
 * through the "ViewModelKey" argument. It colours the status-bar spacer and header with the theme
 * colour and wires the back and info buttons to the hosting ParentActivity. It then fills a
 * ListView with label/value rows, and tapping a row acts on its label: open a custom tab, dial,
 * compose an email or open the store listing. Everything after inflation runs only when the key
 * resolves to a view model; otherwise the inflated layout is returned unconfigured.
 */
package com.brivaza.bfandroid.ui.fragment

import android.annotation.SuppressLint
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.BaseAdapter
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView

import androidx.browser.customtabs.CustomTabsIntent
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity

import com.brivaza.bfandroid.R
import com.brivaza.bfandroid.ui.activity.ParentActivity
import com.brivaza.bfcommon.BFApplication
import com.brivaza.bfsdk.models.appconfig.BFAbout
import com.brivaza.bfsdk.viewmodels.ContentViewModel

class AboutFragment : Fragment() {

    private var parentActivity: ParentActivity? = null
    /**
     * Casts the host on first use and caches it, so the host must be a ParentActivity; the cast
     * throws if the fragment has no activity at that moment.
     */
    private fun getParent(): ParentActivity {
        if (parentActivity == null)
            parentActivity = activity as ParentActivity
        return parentActivity!!
    }

    /**
     * Assigned only inside the branch where the key resolves; the click handlers that read it are
     * created in that same branch.
     */
    private lateinit var viewModel: ContentViewModel

    /**
     * The "about" argument is a precondition: the non-null assertion throws when it is missing,
     * before anything is inflated.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // get config
        val config = arguments?.getParcelable<BFAbout>("about")!!

        // inflate fragment
        val rootView = inflater.inflate(R.layout.fragment_about, container, false)

        // configure the view
        arguments?.let {
            // Each let runs only on a non-null value, so a missing key or an unknown key skips all
            // configuration below.
            it.getString("ViewModelKey")?.let {
                BFApplication.getViewModelFromKey(it)?.let {
                    viewModel = it

                    // configure status bar spacer with theme colors
                    rootView.findViewById<View>(R.id.statusBar).apply {
                        setBackgroundColor(viewModel.primaryThemeColor)
                        // Sizing the spacer to the system status bar height keeps the coloured
                        // header from sitting underneath the bar.
                        layoutParams.height = BFApplication.getStatusBarHeight(BFApplication.applicationContext().resources)
                    }

                    // configure header with theme colors
                    rootView.findViewById<LinearLayout>(R.id.header).apply {
                        setBackgroundColor(viewModel.primaryThemeColor)
                    }
                    rootView.findViewById<TextView>(R.id.headerTitle).apply {
                        text = config.title
                    }
                    rootView.findViewById<ImageButton>(R.id.backButton).apply {
                        setOnClickListener {
                            // navigationLocked is an application-wide flag; while another screen
                            // holds it, back and info taps are ignored.
                            if (BFApplication.navigationLocked)
                                return@setOnClickListener
                            this@AboutFragment.getParent().popContent()
                        }
                    }
                    getParent().lockLeftDrawerSwipe()

                    rootView.findViewById<ImageButton>(R.id.infoButton).apply {
                        setOnClickListener {
                            if (BFApplication.navigationLocked)
                                return@setOnClickListener
                            this@AboutFragment.getParent().toggleRightDrawer()
                        }
                    }

                    // configure the about list
                    val aboutRows = arrayListOf<Pair<String, String>>()

                    config.contactUrl.let { url ->
                        if (!url.isNullOrEmpty())
                            aboutRows.add(Pair(CONTACT_URL_LABEL, url))
                    }
                    config.contactPhone.let { phone ->
                        if (!phone.isNullOrEmpty())
                            aboutRows.add(Pair(CONTACT_PHONE_LABEL, phone))
                    }
                    config.contactEmail.let { email ->
                        if (!email.isNullOrEmpty())
                            aboutRows.add(Pair(CONTACT_EMAIL_LABEL, email))
                    }

                    config.copyright.let { copyright ->
                        if (!copyright.isNullOrEmpty())
                            aboutRows.add(Pair(COPYRIGHT_LABEL, copyright))
                    }

                    // Value is "<app label>, v<versionName>"; for a label "Demo" and versionName
                    // "2.1" it reads "Demo, v2.1".
                    aboutRows.add(Pair(APP_INFO_LABEL, "${context?.applicationInfo?.loadLabel(context?.packageManager!!)}, v${context?.packageManager?.getPackageInfo(context?.packageName, 0)?.versionName}"))
                    aboutRows.add(Pair(RATE_LABEL, "${context?.applicationInfo?.loadLabel(context?.packageManager!!)}"))

                    rootView.findViewById<ListView>(R.id.aboutListView).apply {
                        adapter = AboutAdapter(activity!!, aboutRows)
                        onItemClickListener = AdapterView.OnItemClickListener { _, _, position, _ ->
                            when (aboutRows[position].first) {
                                CONTACT_URL_LABEL -> {
                                    val url = aboutRows[position].second
                                    // The custom tab's toolbar uses the theme colour, with
                                    // slide-in/slide-out animations on entry and exit.
                                    val intent = CustomTabsIntent.Builder().apply {
                                        setToolbarColor(viewModel.primaryThemeColor)
                                        setShowTitle(true)
                                        setStartAnimations(activity!!, R.anim.slide_in_right, R.anim.slide_out_left)
                                        setExitAnimations(activity!!, R.anim.slide_in_left, R.anim.slide_out_right)
                                    }.build()
                                    intent.launchUrl(activity!!, Uri.parse(url))
                                }
                                CONTACT_PHONE_LABEL -> {
                                    try {
                                        // ACTION_DIAL opens the dialer with the number filled in
                                        // and does not place the call; with no dialer installed
                                        // the tap is ignored.
                                        val dialIntent = Intent(Intent.ACTION_DIAL, Uri.parse("tel:${aboutRows[position].second}"))
                                        startActivity(dialIntent)
                                    } catch (e: ActivityNotFoundException) {
                                    }
                                }
                                CONTACT_EMAIL_LABEL -> {
                                    try {
                                        // ACTION_SENDTO with a mailto URI limits the chooser to
                                        // email apps; with none installed the tap is ignored.
                                        val emailIntent = Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:${aboutRows[position].second}"))
                                        startActivity(emailIntent)
                                    } catch (e: ActivityNotFoundException) {
                                    }
                                }
                                RATE_LABEL -> {
                                    try {
                                        // Tries the store app's scheme first; when no app handles
                                        // it, the catch opens the store's web page instead.
                                        val uri = Uri.parse("market://details?id=${this@AboutFragment.context?.packageName}")
                                        val goToMarket = Intent(Intent.ACTION_VIEW, uri)
                                        startActivity(goToMarket)
                                    } catch (e: ActivityNotFoundException) {
                                        val uri = Uri.parse("https://play.google.com/store/apps/details?id=${this@AboutFragment.context?.packageName}")
                                        val goToMarket = Intent(Intent.ACTION_VIEW, uri)
                                        startActivity(goToMarket)
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        return rootView
    }

    /**
     * Adapts the label/value pairs to the list: the position serves as the item id, and each row
     * shows the label as title and the value as subtitle.
     */
    private class AboutAdapter(val context: FragmentActivity, val aboutRows: ArrayList<Pair<String, String>>) : BaseAdapter() {
        override fun getItem(position: Int): Any {
            return aboutRows[position]
        }

        override fun getItemId(position: Int): Long {
            return position.toLong()
        }

        override fun getCount(): Int {
            return aboutRows.size
        }

        @SuppressLint("ViewHolder")
        override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
            val aboutRow = aboutRows[position]
            // Reuses convertView when the list supplies one, otherwise inflates a new row, then
            // overwrites both texts for this position.
            return (convertView ?: context.layoutInflater.inflate(R.layout.view_holder_about, null)).apply {
                findViewById<TextView>(R.id.title)?.text = aboutRow.first
                findViewById<TextView>(R.id.subtitle)?.text = aboutRow.second
            }
        }
    }

    /**
     * Each constant is both the text shown in the row title and the key that selects the tap
     * action.
     */
    companion object {
        private const val CONTACT_URL_LABEL = "Support Url"
        private const val CONTACT_PHONE_LABEL = "Call Support"
        private const val CONTACT_EMAIL_LABEL = "Email Support"
        private const val RATE_LABEL = "Rate this App"
        private const val COPYRIGHT_LABEL = "Copyright"
        private const val APP_INFO_LABEL = "App Info"
    }
}
