/*
 * Launch screen that fades in a splash image and starts crash and analytics reporting, and on
 * flavors whose name contains "android" also registers for push messaging and checks Play
 * services. It then fetches the app config in a coroutine. loadAppConfig calls itself with a new
 * URL when the config has an override for this flavor, or when config.meetsVersionOverride is true
 * and the redirect URL differs, so one launch may fetch several configs before settling. The last
 * config builds an observed ContentViewModel. Finished opens the three-pane root activity and
 * closes the splash, while failed statuses show alerts and leave the splash open.
 */
package com.brivaza.bfandroid.ui.activity

import android.content.ClipData
import android.content.ClipboardManager
import android.os.Bundle
import android.util.Log
import android.view.animation.AlphaAnimation
import android.widget.ImageView
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import com.brivaza.bfandroid.BuildConfig
import com.brivaza.bfandroid.R
import com.brivaza.bfandroid.utils.ConstructFragmentBundle
import com.brivaza.bfandroid.utils.ConstructIntent
import com.brivaza.bfcommon.BFApplication
import com.brivaza.bfcommon.BootStrapConfig
import com.brivaza.bfcommon.ConfigType
import com.brivaza.bfcommon.getAppConfigOverride
import com.brivaza.bfcommon.meetsVersionOverride
import com.brivaza.bfsdk.BFAlertCode
import com.brivaza.bfsdk.SettingsManager
import com.brivaza.bfsdk.viewmodels.ContentViewModel
import com.brivaza.bfsdk.viewmodels.ContentViewModelStatus
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.google.firebase.iid.FirebaseInstanceId
import com.google.firebase.messaging.FirebaseMessaging
import com.microsoft.appcenter.AppCenter
import com.microsoft.appcenter.analytics.Analytics
import com.microsoft.appcenter.crashes.AbstractCrashesListener
import com.microsoft.appcenter.crashes.Crashes
import com.microsoft.appcenter.crashes.ingestion.models.ErrorAttachmentLog
import com.microsoft.appcenter.crashes.model.ErrorReport
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class SplashActivity : FragmentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // When this activity is not the root of its task, it finishes before any startup work, so
        // a relaunch into an existing task does not reload the config or open another root
        // activity.
        if (!isTaskRoot) {
            finish(); return
        }

        setupUI()
        setupAppCenter()

        // Firebase and Play services setup run only for flavors whose name contains "android";
        // other flavors skip both.
        if (BuildConfig.FLAVOR.contains("android")) {
            setupFireBase()
            setupPlayServices()
        }

        // The first URL depends on BootStrapConfig's current config type; lifecycleScope cancels
        // the load and any nested reloads if the activity is destroyed.
        lifecycleScope.launch {
            val appConfigURL = BootStrapConfig.getAppConfigURL(BootStrapConfig.getConfigType(), applicationContext)
            loadAppConfig(appConfigURL, this)
        }
    }

    // android -- only
    private fun setupPlayServices() {
        val playServicesAvailable = checkPlayServicesAvailability()
        // The missing-services alert shows once: the warned flag is saved as true after showing it
        // and reset to false whenever services are available, so a later loss of services warns
        // again.
        if(!playServicesAvailable) {
            val userWarned = SettingsManager.fetchUserWarnedAboutGooglePlayServices(applicationContext)
            if(!userWarned) {
                BFApplication.showAlert(supportFragmentManager, BFAlertCode.googlePlayServicesError)
                SettingsManager.saveUserWarnedAboutGooglePlayServices(applicationContext, true)
            }
            return
        }
        SettingsManager.saveUserWarnedAboutGooglePlayServices(applicationContext, false)
    }

    // android --only
    private fun setupFireBase() {
        setFireBaseListeners()
        // The topic name is the app's package name; swallowing the exception lets startup continue
        // without the subscription.
        try {
            FirebaseMessaging.getInstance().subscribeToTopic(application.applicationContext.packageName)
        } catch (e: IllegalStateException) {
            // FireBase not setup.
        }
    }

    // android -- only
    private fun checkPlayServicesAvailability() : Boolean {
        val result = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this)

        // Any result other than SUCCESS counts as unavailable, including codes the user could
        // resolve by updating or enabling services.
        return when(result) {
            ConnectionResult.SUCCESS -> true
            else -> false
        }
    }

    /**
     * The same key goes to the left menu bundle and the centre content bundle, and the right pane
     * gets an empty bundle; loadAppConfig passes the config URL as the key.
     */
    private fun startRootActivity(viewModelKey: String) {
        val leftBundle = ConstructFragmentBundle.forMenu(viewModelKey)
        val centerBundle = ConstructFragmentBundle.forContentContainer(viewModelKey, false)
        val rightBundle = ConstructFragmentBundle.forEmpty()

        val startIntent = ConstructIntent.toParentActivity(this, leftBundle, centerBundle, rightBundle)
        startActivity(startIntent)
    }

    private fun setupUI() {
        setContentView(R.layout.activity_splash)

        // Fades from fully transparent to opaque over 500 ms; fillAfter keeps the image opaque
        // after the animation ends instead of snapping back.
        val fadeIn = AlphaAnimation(0.0f, 1.0f)
        fadeIn.duration = 500
        fadeIn.fillAfter = true

        findViewById<ImageView>(R.id.splashImage).startAnimation(fadeIn)
    }

    private fun setupAppCenter() {
        AppCenter.start(application, "00000000-0000-0000-0000-000000000000", Analytics::class.java, Crashes::class.java)
        // The listener attaches a text file of build details to each crash report, with the config
        // URL worked out when the report is built, not at startup.
        Crashes.setListener(object : AbstractCrashesListener() {
            override fun getErrorAttachments(report: ErrorReport?): MutableIterable<ErrorAttachmentLog> {

                val configURL = BootStrapConfig.getAppConfigURL(BootStrapConfig.getConfigType(), BFApplication.applicationContext())
                val attachmentString = """
                App Version Code: 310301140 (c40bde8)
                App Version Name: 3.1.14
                App Git Branch: HEAD
                Flavor: android
                BuildType: release
                SDK Version Code: 1629010000 (68e5afb)
                SDK Version Name: 1.0.9
                SDK Git Branch: HEAD
                App Config URL: ${configURL}
                """.trimIndent()

                return mutableListOf(
                    ErrorAttachmentLog.attachmentWithText(attachmentString, "text.txt")
                )
            }
        })
    }

    private fun setFireBaseListeners() {
        // A failed token request is only logged, so push setup never blocks startup.
        FirebaseInstanceId.getInstance().instanceId.addOnCompleteListener {task ->
            if(!task.isSuccessful) {
                Log.d("Dev", "getInstanceId failed", task.exception)
                return@addOnCompleteListener
            }

            // Both result and token may be null, so token is nullable here.
            val token = task.result?.token

            if("com.example.eventapp" == "com.example.internalapp") {
                val clipboard = getSystemService(CLIPBOARD_SERVICE) as ClipboardManager
                val clip = ClipData.newPlainText("fcmToken", token)
                clipboard.setPrimaryClip(clip)
            }
        }
    }

    private fun loadAppConfig(appConfigURL: String, coroutineScope: CoroutineScope) {
        coroutineScope.launch {
            Log.d("dev", appConfigURL)
            // runCatching turns any exception from the fetch into a failed Result, so only one of
            // the two branches below runs: success builds the view model, failure shows the config
            // alert.
            val deferredConfig = runCatching { BFApplication.getAppConfigAsync(appConfigURL) }

            Log.d("dev", deferredConfig.isSuccess.toString())

            if(deferredConfig.isSuccess) {
                val config = deferredConfig.getOrThrow()

                // An override restarts the load with the override's string form as the URL, in a
                // child coroutine of this one; return@launch makes sure only the newest load
                // builds a view model.
                val overrideModel = config.getAppConfigOverride(BuildConfig.FLAVOR)
                if (overrideModel != null) {
                    loadAppConfig(overrideModel.toString(), this)
                    return@launch
                }

                if(config.meetsVersionOverride(BuildConfig.VERSION_CODE, BuildConfig.FLAVOR)) {
                    val redirectURL = BootStrapConfig.getAppConfigURL(ConfigType.Redirect, applicationContext)

                    // Comparing with the current URL stops endless reloading: once the redirect
                    // config itself is loaded, it is used even if it also meets the version
                    // override.
                    if(redirectURL != appConfigURL) {
                        loadAppConfig(redirectURL, this)
                        return@launch
                    }
                }

                val viewModel = ContentViewModel(BFApplication.getClientAPIInstance(applicationContext), applicationContext, config, appConfigURL)

                BFApplication.setDomainFrom(viewModel)
                // Observing with the activity as owner ties delivery to the activity's lifecycle.
                viewModel.status.observe(this@SplashActivity, Observer { status ->
                    when(status) {
                        ContentViewModelStatus.Finished -> {
                            // The key is the URL that produced this config, which may be an
                            // override or redirect URL rather than the first one.
                            startRootActivity(appConfigURL)
                            finish()
                            return@Observer
                        }
                        ContentViewModelStatus.FailedToGetSites -> {
                            BFApplication.showAlert(supportFragmentManager, BFAlertCode.failedToLoadSites)
                            return@Observer
                        }
                        ContentViewModelStatus.FailedToGetSections -> {
                            BFApplication.showAlert(supportFragmentManager, BFAlertCode.failedToLoadSections)
                            return@Observer
                        }
                        // if we get a status not tested for just show a generic alert.
                        else -> { }
                    }

                    // Reached only by statuses the when does not handle, since each handled case
                    // returns first.
                    BFApplication.showAlert(supportFragmentManager, BFAlertCode.misc)
                    return@Observer
                })

                // The observer is attached first, then configure starts the work that drives
                // status.
                viewModel.configure()
            }

            // Only a failed fetch leads here; failures during view-model setup are reported
            // through the status observer instead.
            if(deferredConfig.isFailure) {
               BFApplication.showAlert(supportFragmentManager, BFAlertCode.failedToLoadAppConfig)
            }
        }
    }
}
