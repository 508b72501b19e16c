package com.brivaza.bfcommon

import android.app.Application
import android.content.Context
import android.content.Intent
import android.content.res.Resources
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Build
import android.os.Bundle
import android.util.Log

import androidx.fragment.app.FragmentManager

import com.brivaza.bfsdk.BFAlertCode
import com.brivaza.bfsdk.BFAlertCodes
import com.brivaza.bfsdk.SettingsManager
import com.brivaza.bfsdk.adapters.Cache
import com.brivaza.bfsdk.clientapi.BFClientAPI
import com.brivaza.bfsdk.clientapi.Callback
import com.brivaza.bfsdk.clientapi.request.AppAuthStartRequest
import com.brivaza.bfsdk.clientapi.request.AppAuthStatusRequest
import com.brivaza.bfsdk.clientapi.request.AppAuthTokenUserRequest
import com.brivaza.bfsdk.clientapi.request.AppAuthTokenUserStatusRequest
import com.brivaza.bfsdk.clientapi.request.BroadcastRequest
import com.brivaza.bfsdk.clientapi.request.PlaylistRequest
import com.brivaza.bfsdk.clientapi.request.SectionRequest
import com.brivaza.bfsdk.clientapi.request.SiteRequest
import com.brivaza.bfsdk.clientapi.request.TokenUserLogOutRequest
import com.brivaza.bfsdk.clientapi.response.AppAuthStartResponse
import com.brivaza.bfsdk.clientapi.response.AppAuthStatusResponse
import com.brivaza.bfsdk.clientapi.response.AppAuthTokenUserResponse
import com.brivaza.bfsdk.clientapi.response.AppAuthTokenUserStatusResponse
import com.brivaza.bfsdk.clientapi.response.BroadcastResponse
import com.brivaza.bfsdk.clientapi.response.PlaylistResponse
import com.brivaza.bfsdk.clientapi.response.SectionResponse
import com.brivaza.bfsdk.clientapi.response.SiteResponse
import com.brivaza.bfsdk.clientapi.response.TokenUserLogOutResponse
import com.brivaza.bfsdk.location.BFCellReceiver
import com.brivaza.bfsdk.location.BFNativeReceiver
import com.brivaza.bfsdk.location.BFWifiReceiver
import com.brivaza.bfsdk.models.appconfig.BFAppConfig
import com.brivaza.bfsdk.models.appconfig.BFVCloud
import com.brivaza.bfsdk.viewmodels.ContentViewModel
import com.google.firebase.FirebaseApp

import java.util.HashMap

import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine

/**
 * Application Class for the app.
 * Setting up useful tools for use throughout the application.
 *
 */

open class BFApplication: Application() {

    /**
     * Setup static variables.
     */
    companion object {

        /**
         * Default domain & instance of this BFApplication.
         */
        private const val defaultDomain = "stream.service.example"
        /**
         * Stays null until setInstance runs. applicationContext() depends on it being set.
         */
        private var instance: BFApplication? = null

        /**
         * Access the instance of BFClientAPI or initialize the instance if not already done.
         *
         * @param applicationContext Context
         * @return BFClientAPI - instance of the BFClientAPI provided by the SDK
         */
        fun getClientAPIInstance(applicationContext: Context): BFClientAPI {
            // This is double-checked initialisation. The unlocked read is cheap once set, and the
            // second read inside the lock stops two threads that both saw null from each building
            // a client.
            return clientAPIInstance ?: synchronized(this) {
                // Only the first caller's context and defaultDomain are used to build the client.
                // Later callers get the same shared instance whatever context they pass, so change
                // the domain with setDomain rather than expecting a new client.
                clientAPIInstance ?: BFClientAPI(
                    applicationContext,
                    defaultDomain
                )
                    .also { clientAPIInstance = it }
            }
        }

        /**
         * Local instance var of BFClientAPI & HashMap of ViewModels by Key
         */
        @Volatile
        private var clientAPIInstance: BFClientAPI? = null
        private val viewModelsByKey = HashMap<String, ContentViewModel>()

        /**
         * var to lock Navigation.
         */
        var navigationLocked: Boolean = false

        /**
         * var to indicate we want to use the AppCompat style (e.g. from the com.android.support:appcompat-v7 library)
         */
        var useAppCompatTheme: Boolean = false

        /**
         * saveViewModel
         *
         * Save the [contentViewModel] passed in through [ContentViewModel] under [key].
         *
         * @param key The key to store the View Model by.
         * @param contentViewModel The ViewModel to store under [key].
         */
        fun saveViewModel(key: String, contentViewModel: ContentViewModel) {
            // Storage is handled by ContentViewModel under key, and a later save with the same key
            // goes to the same key. hasViewModel and the getters read by the same key.
            ContentViewModel.saveViewModel(applicationContext(), key, contentViewModel)
        }

        /**
         * getViewModelCopyFromKey
         *
         * Get a copy of the viewModel saved under [key].
         *
         * @param key The key to store the View Model by.
         *
         * @return copy of the viewModel saved at [key].
         */
        fun getViewModelCopyFromKey(key: String) =
            ContentViewModel.getViewModelCopyFromKey(getClientAPIInstance(applicationContext()), applicationContext(), key)

        /**
         * getViewModelFromKey
         *
         * Get the viewModel saved under [key].
         *
         * @param key The key to store the View Model by.
         *
         * @return the viewModel saved at [key].
         */
        fun getViewModelFromKey(key: String) =
            ContentViewModel.getViewModelFromKey(getClientAPIInstance(applicationContext()), applicationContext(), key)

        /**
         * getViewModelFromBundle
         *
         * A [Bundle] may contain a key for the viewModel or an json representation of the viewModel.
         *
         * @param bundle The [Bundle] that may contain a key for the viewModel or an json representation of the viewModel.
         *
         * @return The viewModel as found in the [bundle]
         */
        fun getViewModelFromBundle(bundle: Bundle) =
                ContentViewModel.getViewModelFromBundle(getClientAPIInstance(applicationContext()), applicationContext(), bundle)


        /**
         * getViewModelFromIntent
         *
         * A [Intent] may contain a key for the viewModel or an json representation of the viewModel.
         *
         * @param intent The [Intent] that may contain a key for the viewModel or an json representation of the viewModel.
         *
         * @return The viewModel as found in the [intent]
         */
        fun getViewModelFromIntent(intent: Intent) =
                ContentViewModel.getViewModelFromIntent(getClientAPIInstance(applicationContext()), applicationContext(), intent)


        /**
         * hasViewModel
         *
         * @param key The key to store the View Model by.
         *
         * @return true if a viewModel is stored at [key] otherwise false.
         */
        fun hasViewModel(key: String): Boolean =
            ContentViewModel.hasViewModel(key)

        /**
         * getStatusBarHeight
         *
         * Get the Android status bar height.
         *
         * @param resources The [Android Resource] used to access Android full status bar symbolic constant
         *
         * @return the Android status bar height.
         */
        fun getStatusBarHeight(resources: Resources) : Int {
            var result = 0
            // getIdentifier returns 0 when the platform has no such dimen. The guard then keeps
            // result at 0, so callers must accept a height of 0.
            val resourceId = resources.getIdentifier("status_bar_height", "dimen", "android")
            if (resourceId > 0) {
                result = resources.getDimensionPixelSize(resourceId)
            }
            return result
        }

        /**
         * showAlert
         *
         * Display an Alert Dialog.
         *
         * @param fragmentManager The [FragmentManager] used to display the [DialogFragment]
         * @param alertCode The [BFAlertCode] used when sending [BFAnalytics] for Shown.Alert event.
         */
        fun showAlert(fragmentManager: FragmentManager, alertCode: BFAlertCode) {
            // When offline, the analytics event and the message both use noNetworkConnectionError.
            // The title below still comes from the caller's alertCode, so the two can describe
            // different codes.
            val alertCodeToUse = if (isOnline(applicationContext())) {
                alertCode
            }
            else {
                BFAlertCode.noNetworkConnectionError
            }
            val event = BFAnalytics.Shown.Alert(alertCodeToUse)
            BFAnalyticsEventManager.sendEvent(event)

            // The title uses the original alertCode but the message uses alertCodeToUse. Keep this
            // split in mind if the substitution rule changes.
            val alertDialog: BFAlertDialog = BFAlertDialog.createDialog(
                    BFAlertCodes.getAlertTitleFrom(alertCode),
                    BFAlertCodes.formatErrorMessage(alertCodeToUse),
                    useAppCompatTheme
            )
            // DialogFragment.show commits a fragment transaction. Committing after the manager has
            // saved its state throws IllegalStateException, and a destroyed manager cannot host
            // the dialog, so in those cases the alert is dropped silently.
            if ( (!alertDialog.isAdded) && (!fragmentManager.isDestroyed) && (!fragmentManager.isStateSaved) ) {
                alertDialog.show(fragmentManager, "AlertDialog")
            }
        }

        /**
         * showAlertWithCustomMessage
         *
         * Display an Alert Dialog with a custom message.
         *
         * @param fragmentManager The [FragmentManager] used to display the [DialogFragment]
         * @param alertCode The [BFAlertCode] used when sending [BFAnalytics] for Shown.Alert event.
         * @param customMessage A custom message to display below the alertDialog title
         */
        fun showAlertWithCustomMessage(fragmentManager: FragmentManager, alertCode: BFAlertCode, customMessage: String) {
            // Here the substitute code only affects the analytics event. The title and the custom
            // message below are both built from the caller's alertCode.
            val alertCodeToUse = if (isOnline(applicationContext())) {
                alertCode
            }
            else {
                BFAlertCode.noNetworkConnectionError
            }
            val event = BFAnalytics.Shown.Alert(alertCodeToUse)
            BFAnalyticsEventManager.sendEvent(event)

            val alertDialog: BFAlertDialog = BFAlertDialog.createDialog(
                BFAlertCodes.getAlertTitleFrom(alertCode),
                BFAlertCodes.formatErrorMessageWithCustomMessage(alertCode, customMessage),
                useAppCompatTheme
            )
            // Same guard as in showAlert. The dialog is skipped rather than risking a commit after
            // the state has been saved.
            if ((!alertDialog.isAdded) && (!fragmentManager.isDestroyed) && (!fragmentManager.isStateSaved)) {
                alertDialog.show(fragmentManager, "AlertDialog")
            }
        }

        /**
         * showAlert
         *
         * Display an Alert Dialog.
         *
         * @param fragmentManager The [FragmentManager] used to display the [DialogFragment]
         * @param title The title of the alert
         * @param message The message of the alert
         */
        fun showAlert(fragmentManager: FragmentManager, title: String, message: String) {
            // This variant sends no analytics event and does no online check. The title and
            // message are shown exactly as given.
            val alertDialog: BFAlertDialog = BFAlertDialog.createDialog(title, message, useAppCompatTheme)
            if ( (!alertDialog.isAdded) && (!fragmentManager.isDestroyed) && (!fragmentManager.isStateSaved) ) {
                alertDialog.show(fragmentManager, "AlertDialog")
            }
        }

        /**
         * setDomainFrom
         *
         * Sets the Client API Domain from the given ViewModels domain
         *
         * @param viewModel ContentViewModel
         */
        fun setDomainFrom(viewModel: ContentViewModel) {
            // The domain comes from the app config's vCloud entry. Because the client is shared,
            // every later request from any caller goes to this domain.
            val vCloud: BFVCloud = viewModel.appConfig.getvCloud()
            getClientAPIInstance(applicationContext()).setDomain(vCloud.domain)
        }

        /**
         * getRedirectURL
         *
         * Retrieve the Redirect URL for handling a callback URL.
         *
         * @param context The Context
         * @param deviceGuid The device guid
         *
         * @return the Redirect URL as a String
         */
        fun getRedirectURL(context: Context, deviceGuid: String) =
            getClientAPIInstance(applicationContext())
                .appAuthTokenLoginURL(
                        deviceGuid,
                        context.packageName,
                        "appvendor/auth_complete"
                )

        /**
         * The client may have no domain set yet. In that case the same defaultDomain used to build
         * the client is reported.
         */
        fun getDomain() = when (val domain = getClientAPIInstance(applicationContext()).getDomain()) {
            null -> defaultDomain
            else -> domain
        }

        /**
         * This changes the domain on the single shared client, so it affects all requests made
         * afterwards, not just those from the caller.
         */
        fun setClientWithDomain(domain: String) {
            getClientAPIInstance(applicationContext()).setDomain(domain)
        }

        fun applicationContext() : Context {
            // Every helper that needs a context goes through here, so setInstance must have been
            // called first. Until then the non-null assertion throws a NullPointerException.
            return instance!!.applicationContext
        }

        /**
         * Must run before any companion helper that calls applicationContext(), which includes all
         * the client, view-model and alert helpers.
         */
        fun setInstance(instance: BFApplication) {
            BFApplication.instance = instance
        }

        fun isDebugApp(): Boolean {
            return false
        }

        private fun isOnline(context: Context): Boolean {

            // getActiveNetwork needs API 23 (M). Below that the capability check is skipped and
            // the method falls through to the final return.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                val connectivityManager =
                    context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
                val networkCapabilities =
                    connectivityManager.getNetworkCapabilities(connectivityManager.activeNetwork) ?: return false
                // getNetworkCapabilities returns null when there is no active network or it is
                // unknown, which counts as offline.
                if (networkCapabilities != null) {
                    if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
                        return true
                    }
                    if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                        return true
                    }
                    if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)) {
                        return true
                    }
                }
            }
            // Treated as online when no known transport is found
            return true
        }

        /**
         * BFApplication Coroutine API's
         *
         * These API's handle calling BFClientAPI methods coroutine style
         */

        /**
         * getAppConfigAsync
         *
         * Suspend function to fetch the AppConfig json.
         *
         * @param appConfigUrl The url to fetch the json from.
         *
         * @return the [BFAppConfig] from the [appConfigUrl] provided
         */
        suspend fun getAppConfigAsync(appConfigUrl: String): BFAppConfig = suspendCoroutine { cont ->
            getClientAPIInstance(applicationContext()).getAppConfig(
                    appConfigUrl,
                    object: Callback<BFAppConfig> {
                        override fun onResponse(response: BFAppConfig) {
                            // The view model is saved under appConfigUrl before the coroutine
                            // resumes. Code running after the await can therefore look it up with
                            // getViewModelFromKey(appConfigUrl).
                            saveViewModel(appConfigUrl, ContentViewModel(getClientAPIInstance(applicationContext()), applicationContext(), response, appConfigUrl))
                            // A continuation from suspendCoroutine may be resumed only once. A
                            // second resume or resumeWithException throws IllegalStateException,
                            // so each callback must fire at most once per request.
                            cont.resume(response)
                        }

                        override fun onFailure(t: Throwable) {
                            // The Throwable is rethrown at the suspension point, so callers of the
                            // await must catch it themselves.
                            cont.resumeWithException(t)
                        }
                    }
            )
        }

        /**
         * getBroadcastsAsync
         *
         * Suspend function to fetch the Broadcasts.
         *
         * @param broadcastRequest The request for fetching broadcast
         *
         * @return the BroadcastResponse BFClientAPI provided
         */
        suspend fun getBroadcastsAsync(broadcastRequest: BroadcastRequest): BroadcastResponse = suspendCoroutine { cont ->
            getClientAPIInstance(applicationContext()).getBroadcasts(
                    broadcastRequest,
                    object: Callback<BroadcastResponse> {
                        override fun onResponse(response: BroadcastResponse) {
                            // Resumes on whichever thread the client invokes the callback from.
                            // Callers that touch views afterwards need to be on a suitable
                            // dispatcher.
                            cont.resume(response)
                        }

                        override fun onFailure(t: Throwable) {
                            // The failure surfaces as an exception thrown from getBroadcastsAsync.
                            cont.resumeWithException(t)
                        }
                    }
            )
        }

        /**
         * getBroadcasts
         *
         * Wrapper function around the BFClientAPI to fetch Broadcasts.
         *
         * @param broadcastRequest The request for fetching broadcast
         * @param callBack The callback that passes a BroadcastResponse when the request returns.
         *
         * @return None
         */
        fun getBroadcasts(broadcastRequest: BroadcastRequest, callBack: Callback<BroadcastResponse>) {
            // This is the callback form of getBroadcastsAsync. Results arrive through callBack
            // instead of suspending, and errors go to its onFailure.
            getClientAPIInstance(applicationContext()).getBroadcasts(broadcastRequest, callBack)
        }

        /**
         * getSitesAsync
         *
         * Suspend function to fetch Sites.
         *
         * @param siteRequest The request for fetching sites
         *
         * @return the SiteResponse BFClientAPI provided
         */
        suspend fun getSitesAsync(siteRequest: SiteRequest): SiteResponse = suspendCoroutine { cont ->
            getClientAPIInstance(applicationContext()).getSites(
                siteRequest,
                object: Callback<SiteResponse> {
                    override fun onResponse(response: SiteResponse) {
                        cont.resume(response)
                    }

                    override fun onFailure(t: Throwable) {
                        cont.resumeWithException(t)
                    }
                }
            )
        }

        /**
         * getSectionsAsync
         *
         * Suspend function to fetch Sections.
         *
         * @param sectionRequest The request for fetching sections
         *
         * @return the SectionResponse BFClientAPI provided
         */
        suspend fun getSectionsAsync(sectionRequest: SectionRequest): SectionResponse = suspendCoroutine { cont ->
            getClientAPIInstance(applicationContext()).getSections(
                sectionRequest,
                object: Callback<SectionResponse> {
                    override fun onResponse(response: SectionResponse) {
                        cont.resume(response)
                    }

                    override fun onFailure(t: Throwable) {
                        cont.resumeWithException(t)
                    }
                }
            )
        }


        /**
         * getPlaylistsAsync
         *
         * Suspend function to fetch Playlist.
         *
         * @param playlistRequest The request for fetching playlist
         *
         * @return the PlaylistResponse BFClientAPI provided
         */
        suspend fun getPlaylistsAsync(playlistRequest: PlaylistRequest): PlaylistResponse = suspendCoroutine { cont ->
            getClientAPIInstance(applicationContext()).getPlaylists(
                playlistRequest,
                object: Callback<PlaylistResponse> {
                    override fun onResponse(response: PlaylistResponse) {
                        cont.resume(response)
                    }

                    override fun onFailure(t: Throwable) {
                        cont.resumeWithException(t)
                    }
                }
            )
        }

        /**
         * getAppAuthTokenUser
         *
         * Suspend function to get the user associated a given authToken
         *
         * @param tokenUserRequest The request for a user for a given authToken
         *
         * @return the AppAuthTokenUserResponse from BFClientAPI
         */
        suspend fun getAppAuthTokenUser(tokenUserRequest: AppAuthTokenUserRequest) : AppAuthTokenUserResponse = suspendCoroutine { cont ->
            getClientAPIInstance(applicationContext()).getTokenUser(
                tokenUserRequest,
                object: Callback<AppAuthTokenUserResponse> {
                    override fun onResponse(response: AppAuthTokenUserResponse) {
                        cont.resume(response)
                    }

                    override fun onFailure(t: Throwable) {
                        cont.resumeWithException(t)
                    }
                }
            )
        }

        /**
         * logoutAppAuthTokenUser
         *
         * Suspend function to log the user out of the session associated with a given authToken
         *
         * @param request The request for log out of a user
         *
         * @return the TokenUserLogOutResponse BFClientAPI provided
         */
        suspend fun logoutAppAuthTokenUser(request: TokenUserLogOutRequest) : TokenUserLogOutResponse = suspendCoroutine { cont ->
            getClientAPIInstance(applicationContext()).logOutTokenUser(
                    request,
                    object: Callback<TokenUserLogOutResponse> {
                        override fun onResponse(response: TokenUserLogOutResponse) {
                            cont.resume(response)
                        }

                        override fun onFailure(t: Throwable) {
                            cont.resumeWithException(t)
                        }
                    }
            )
        }

        /**
         * authenticateBroadcastAsync
         *
         * Suspend function to check the auth token user status
         *
         * @param appAuthStatusTokenRequest The request for the token user status
         *
         * @return the AppAuthTokenUserStatusResponse BFClientAPI provided
         */
        suspend fun authenticateBroadcastAsync(appAuthStatusTokenRequest: AppAuthTokenUserStatusRequest) : AppAuthTokenUserStatusResponse = suspendCoroutine { cont ->
            getClientAPIInstance(applicationContext()).appAuthTokenUserStatus(
                    appAuthStatusTokenRequest,
                    object: Callback<AppAuthTokenUserStatusResponse> {
                        override fun onResponse(response: AppAuthTokenUserStatusResponse) {
                            cont.resume(response)
                        }

                        override fun onFailure(t: Throwable) {
                            cont.resumeWithException(t)
                        }
                    }
            )
        }

        /**
         * attemptAuthorizationAsync
         *
         * Suspend function to start the authorization process
         *
         * @param appAuthStartRequest The request for starting the auth process
         *
         * @return AppAuthStartResponse BFClientAPI provided
         */
        suspend fun attemptAuthorizationAsync(appAuthStartRequest: AppAuthStartRequest) : AppAuthStartResponse = suspendCoroutine { cont ->
            getClientAPIInstance(applicationContext()).appAuthStart(
                    appAuthStartRequest,
                    object: Callback<AppAuthStartResponse> {
                        override fun onResponse(response: AppAuthStartResponse) {
                            cont.resume(response)
                        }

                        override fun onFailure(t: Throwable) {
                            cont.resumeWithException(t)
                        }
                    }
            )
        }

        /**
         * checkAuthorizationStatusAsync
         *
         * Suspend function to check the authorization status
         *
         * @param appAuthStatusRequest The request for checking the auth status
         *
         * @return AppAuthStatusResponse BFClientAPI provided
         */
        suspend fun checkAuthorizationStatusAsync(appAuthStatusRequest: AppAuthStatusRequest) : AppAuthStatusResponse = suspendCoroutine { cont ->
            getClientAPIInstance(applicationContext()).appAuthStatus(
                    appAuthStatusRequest,
                    object: Callback<AppAuthStatusResponse> {
                        override fun onResponse(response: AppAuthStatusResponse) {
                            cont.resume(response)
                        }

                        override fun onFailure(t: Throwable) {
                            cont.resumeWithException(t)
                        }
                    }
            )
        }

        /**
         * Helper function to log the stack trace of a called function.
         *
         * @param withTag The Log TAG - defaults to an empty string
         */
        fun logStackTrace(withTag: String = "") {
            // Stack traces are logged only when isDebugApp() returns true. With withTag left at
            // its default, the log tag is an empty string.
            if (isDebugApp()) {
                // Thread.currentThread().stackTrace includes the getStackTrace and logStackTrace
                // frames themselves at the top.
                Log.d(withTag, buildStackTraceString(Thread.currentThread().stackTrace))
            }
        }

        /**
         * Helper function to construct a string representation of the stack trace given.
         *
         * @param stackTrace An array of StackTraceElements
         *
         * @return String representation of the stack trace or an empty string if [stackTrace] is null.
         */
        private fun buildStackTraceString(stackTrace: Array<StackTraceElement>?): String {
            // A null array produces an empty string instead of throwing.
            if (stackTrace == null) {
                return ""
            }

            val sb = StringBuilder()
            // Each frame goes on its own line and the result ends with a newline. For example,
            // three frames give three lines, each ending in "\n".
            for (stackTraceElement in stackTrace) {
                sb.append(stackTraceElement.toString())
                sb.append("\n")
            }
            return sb.toString()
        }

        /**
         * Helper function to reset the cache & the settings for the given domain.
         *
         * @param domain The new domain to use.
         *
         */
        fun resetCache(domain: String) {
            // clear the cache
            Cache(applicationContext()).resetCache()
            // since cache reset setup the settings again
            SettingsManager.reset(applicationContext(), domain)
        }

        /**
         * Shows an alert with information to get more support.
         *
         * @param fragmentManager The [FragmentManager] to be used to display the dialog.
         *
         */
        fun showSupportAlert(fragmentManager: FragmentManager) {
            // Every receiver is looked up by getInstance with the application context, so the
            // permission and feature checks all come from the same receiver instances.
            val isCellPermissionGranted = BFCellReceiver.getInstance(applicationContext()).permissionsGranted()
            val isCellFeatureAvailable = BFCellReceiver.getInstance(applicationContext()).featureAvailable()
            val isWifiPermissionGranted = BFWifiReceiver.getInstance(applicationContext()).permissionsGranted()
            val isWifiFeatureAvailable = BFWifiReceiver.getInstance(applicationContext()).featureAvailable()
            val isLocationPermissionGranted = BFNativeReceiver.getInstance(applicationContext()).permissionsGranted()
            val isLocationFeatureAvailable = BFNativeReceiver.getInstance(applicationContext()).featureAvailable()
            val providers = BFNativeReceiver.getInstance(applicationContext()).providersAvailable()

            // If every feature is available and permitted, this stays empty and the alert shows
            // the "Support" title with an empty message.
            var moreInfo = ""

            // An unavailable feature is reported as "not available" and its permission is never
            // mentioned. The permission line only appears when the feature exists.
            if (isCellFeatureAvailable) {
                if (!isCellPermissionGranted) {
                    moreInfo += "Need permission to use cell for location\n"
                }
            }
            else {
                moreInfo += "Cell not available\n"
            }

            if (isWifiFeatureAvailable) {
                if (!isWifiPermissionGranted) {
                    moreInfo += "Need permission to use wifi for location\n"
                }
            }
            else {
                moreInfo += "Wifi not available\n"
            }

            if (isLocationFeatureAvailable) {
                if (!isLocationPermissionGranted) {
                    moreInfo += "Need permission to use location services\n"
                }
            }
            else {
                moreInfo += "Location services not available on device\n"
                // The providers line has no trailing newline and is always the last line, because
                // location is checked last.
                moreInfo += "Providers: $providers"
            }

            // This uses the title and message form of showAlert, so no analytics event is sent and
            // no online check is made.
            showAlert(fragmentManager, "Support", moreInfo)
        }
    }

    override fun onCreate() {
        super.onCreate()
        setInstance(this)
        FirebaseApp.initializeApp(this)
    }
}
