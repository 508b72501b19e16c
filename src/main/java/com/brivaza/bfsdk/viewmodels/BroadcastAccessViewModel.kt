/*
 * Decides whether a broadcast may be played by running a chain of access checks and then posting
 * either a presentation or an error to one-shot events. checkBroadcastAccessStatus clears earlier
 * state, picks an authenticator and starts the first check. Each check then either calls
 * checkAccessAfter, which moves to the next step in getAccessCheckOrder, or calls setAccessError,
 * which ends the chain. The geo and authentication steps run as coroutines in viewModelScope and
 * are kept in pendingCheck, so a new request can cancel them. The current* fields are shared
 * across the steps of one request, and reset clears them once the chain ends either way.
 */
package com.brivaza.bfsdk.viewmodels

import android.content.Context

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.brivaza.bfsdk.BFAlertCode
import com.brivaza.bfsdk.BroadcastGeoBlockChecker
import com.brivaza.bfsdk.GeoBlockCheckStatus
import com.brivaza.bfsdk.SettingsManager
import com.brivaza.bfsdk.adapters.Location
import com.brivaza.bfsdk.adapters.Log
import com.brivaza.bfsdk.authentication.AuthenticationFailure
import com.brivaza.bfsdk.authentication.AuthenticationSuccess
import com.brivaza.bfsdk.authentication.BroadcastAppAuthStart
import com.brivaza.bfsdk.authentication.BroadcastPresentation
import com.brivaza.bfsdk.authentication.BroadcastTokenAuthentication
import com.brivaza.bfsdk.authentication.IAuthentication
import com.brivaza.bfsdk.clientapi.BFClientAPI
import com.brivaza.bfsdk.livedata.SingleLiveEvent
import com.brivaza.bfsdk.models.api.AppAuthLimits
import com.brivaza.bfsdk.models.api.BFBroadcast

import java.util.Date

import kotlinx.coroutines.Job
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

/**
 * Holds the state of one access request at a time; the context and domain are passed to the geo
 * checker, the authenticators and SettingsManager.
 */
class BroadcastAccessViewModel(
    private val clientAPI: BFClientAPI,
    private val context: Context,
    private val domain: String
) : ViewModel() {

    private var currentBroadcast: BFBroadcast? = null
    private var currentIsAudioOnly: Boolean = false
    private var currentLimits: AppAuthLimits? = null
    /**
     * Overwritten by every call to checkBroadcastAccessStatus, so this default only holds before
     * the first request.
     */
    private var authenticationType: AuthenticationType = AuthenticationType.Token
    private var authenticator: IAuthentication? = null
    /**
     * When true, the check order gains Purchase between Geo and Authentication.
     */
    private var iapEnabled: Boolean = false
    /**
     * Set by isTokenUserLoggedIn when the stored login's type is 1; geoCheck reads it to skip geo
     * blocking.
     */
    private var isAppReviewer: Boolean = false

    private val TAG = "ACCESS"

    /**
     * getNextCheckAfter rebuilds this array on each lookup, so the order follows iapEnabled as it
     * is at that moment. For example, the step after Geo is Authentication when iapEnabled is
     * false and Purchase when it is true.
     */
    private fun getAccessCheckOrder(): Array<AccessChecks> {
        return if(this.iapEnabled) {
            arrayOf(
                AccessChecks.Login,
                AccessChecks.Geo,
                AccessChecks.Purchase,
                AccessChecks.Authentication,
                AccessChecks.Concurrency
            )
        } else {
            arrayOf(
                AccessChecks.Login,
                AccessChecks.Geo,
                AccessChecks.Authentication,
                AccessChecks.Concurrency
            )
        }
    }

    /**
     * Posted with postValue, so both can be fired from the coroutines below as well as the main
     * thread.
     */
    val presentBroadcastEvent = SingleLiveEvent<BroadcastPresentation>()
    val accessErrorEvent = SingleLiveEvent<BroadcastAccessError>()

    /**
     * Geo Blocking
     * Certain broadcasts are geo blocked.
     * This checker is used by the geoCheck method to check geo blocking.
     */
    private val broadcastGeoCheck =
        BroadcastGeoBlockChecker(context, domain)
    /**
     * Last geo result for the current request; it is written by geoCheck and cleared by reset.
     */
    private var geoCheckStatus: GeoBlockCheckStatus? = null
    /**
     * Set only for IsNotInGeoBlockedRegion; otherwise the presentation gets a null location.
     */
    private var currentLocation: Location.Info? = null
    // The geo or authentication lookup in flight; a new request cancels it.
    private var pendingCheck: Job? = null

    fun checkBroadcastAccessStatus(broadcast: BFBroadcast, isAudioOnly: Boolean, authenticationType: AuthenticationType) {
            // Clears per-request state left from any earlier request, isAppReviewer too, so only
            // this request's login check can set it. authenticationType and authenticator are not
            // cleared here.
            reset()
            isAppReviewer = false
            // Cancelling makes a late geo or auth result from the earlier request fail its
            // isActive check instead of posting into this one.
            pendingCheck?.cancel()
            currentBroadcast = broadcast
            currentIsAudioOnly = isAudioOnly
            this.authenticationType = authenticationType

            // The Token authenticator also receives isAudioOnly; the Code one does not.
            authenticator = when(this.authenticationType) {
                AuthenticationType.Token -> BroadcastTokenAuthentication(clientAPI, context, domain, broadcast, isAudioOnly)
                AuthenticationType.Code -> BroadcastAppAuthStart(clientAPI, context, domain, broadcast)
            }

            // Login is first in both orders, so every request begins with loginCheck.
            checkAccessOf(getAccessCheckOrder().first())
    }

    /**
     * Login Check
     * This check ensures that a user is logged in if required to watch content.
     */
    private fun loginCheck() {
        Log.debug(TAG, "loginCheck")

        // Code authentication skips the login check, so isAppReviewer stays false on this path.
        if(authenticationType == AuthenticationType.Code) {
            Log.debug(TAG, "Is OTT Device. Login check not used")
            checkAccessAfter(AccessChecks.Login)
            return
        }

        if (currentBroadcast != null) {
            // Evaluated even when the broadcast needs no login, so an expired stored login is
            // still removed and isAppReviewer is still set on the way through.
            val isLoggedIn = isTokenUserLoggedIn()
            // Every requireLogin value other than No counts as needing a login.
            val requireLogin = currentBroadcast!!.requireLogin != BFBroadcast.BFRequireLogin.No

            // If the Broadcast requires a login and the user is NOT logged in then boot them
            if(isLoggedIn == false && requireLogin) {
                Log.debug(TAG, "User is NOT Logged in")
                setAccessError(BroadcastAccessError.PresentAlert(BFAlertCode.userCurrentlyNotLoggedIn))
            } else {
                Log.debug(TAG, "Completed Login Check")
                checkAccessAfter(AccessChecks.Login)
            }
        }
        else
        {
            // Without a broadcast the chain ends here with a load failure.
            setAccessError(BroadcastAccessError.PresentAlert(BFAlertCode.failedToLoadBroadcast))
        }
    }

    /**
     * Concurrency Check
     * Ensure that the user is within their concurrency limits.
     * If the user is within their limits then we can continue as normal and watch the video
     */
    private fun concurrencyCheck() {
        Log.debug(TAG, "Start Concurrency Check")

        // currentLimits is only filled by an Authenticated result, so when authentication was not
        // required or not needed, this step passes straight on to presentation.
        if(currentLimits != null) {

            // Stamps the device GUID onto the limits object before it is checked, so the same
            // object later reaches the presentation with the fingerprint set.
            currentLimits!!.playerFingerprint =  SettingsManager.getGUID(this.context)
            // This branch does not advance the chain itself; the chain only goes on if the checker
            // object, given this view model, calls back into it.
            ConcurrencyCheckLambda(
                currentLimits!!,
                currentLimits!!,
                context,
                this
            ).startConcurrencyCheck()
        }
        else
        {
            checkAccessAfter(AccessChecks.Concurrency)
        }
    }

    /**
     * Geo Check
     * We need to check to see if the content is geoblocked. If not then we can continue.
     * If so then we need to boot the user and tell them why.
     */
    private fun geoCheck() {
        Log.debug(TAG, "geoCheck")

        // This relies on loginCheck having run earlier in the order, because that is the only
        // place isAppReviewer can become true.
        if(isAppReviewer) {
            Log.debug(TAG, "Is App Reviewer. Skipping Geo Check")
            checkAccessAfter(AccessChecks.Geo)
            return
        }
        // A local copy is captured so the coroutine keeps the broadcast even if reset clears the
        // field meanwhile.
        val broadcast = currentBroadcast
        if (broadcast == null) {
            setAccessError(BroadcastAccessError.PresentAlert(BFAlertCode.failedToLoadBroadcast))
            return
        }

        /*
            Note: App Review Users skip the geo check
         */
        pendingCheck = viewModelScope.launch {
            // Any exception from the lookup becomes a failure, and onFailure below reports it as a
            // geo status error.
            val result = runCatching { broadcastGeoCheck.getBroadcastGeoBlockedStatus(broadcast) }
            // A newer request has taken over; this result is not its to report.
            if (!isActive) return@launch
            result.onSuccess {
                this@BroadcastAccessViewModel.geoCheckStatus = it

                var geoError: BFAlertCode? = null
                var geoErrorMessage: String? = null

                Log.debug(TAG, "geoCheckStatus $it")
                when (it) {
                    GeoBlockCheckStatus.IsNotGeoBlocked -> {}
                    GeoBlockCheckStatus.FailedToGetVMAP -> {
                        geoError = BFAlertCode.geoBlockFailedToGetVMap
                    }
                    // A failed domain lookup is reported with the same alert code as a failed VMAP
                    // fetch.
                    GeoBlockCheckStatus.FailedToGetDomain -> {
                        geoError = BFAlertCode.geoBlockFailedToGetVMap
                    }
                    GeoBlockCheckStatus.NoVMapIP -> {
                        geoError = BFAlertCode.geoBlockNoVmapIP
                    }
                    is GeoBlockCheckStatus.IsNotInGeoBlockedRegion -> {
                        currentLocation = it.location
                    }
                    is GeoBlockCheckStatus.Error -> {
                        geoError = BFAlertCode.geoBlockStatusError
                    }
                    is GeoBlockCheckStatus.UndeterminedLocation -> {
                        geoError = BFAlertCode.geoBlockUndeterminedLocation
                        // This status's message is optional, whereas the blocked-region and device
                        // statuses pass their blockMessage on directly.
                        if(it.blockMessage != null)
                        {
                            geoErrorMessage = it.blockMessage
                        }
                    }
                    is GeoBlockCheckStatus.IsInGeoBlockedRegion -> {
                        geoError = BFAlertCode.geoBlockIsInGeoBlockedRegion
                        geoErrorMessage = it.blockMessage
                    }
                    is GeoBlockCheckStatus.DeviceDoesNotHaveRequiredFeatures -> {
                        geoError = BFAlertCode.geoBlockDeviceDoesNotHaveRequiredFeatures
                        geoErrorMessage = it.blockMessage
                    }
                    is GeoBlockCheckStatus.DeviceDoesNotHaveRequiredPermissions -> {
                        geoError = BFAlertCode.geoBlockDeviceDoeNotHaveRequiredPermissions
                        geoErrorMessage = it.blockMessage
                    }
                }

                // A code with a message becomes a custom-message alert. For example,
                // IsInGeoBlockedRegion with a blockMessage posts PresentAlertWithCustomMessage,
                // while NoVMapIP, which has no message, posts a plain PresentAlert.
                if(geoError != null) {
                    if(geoErrorMessage != null) {
                        setAccessError(
                            BroadcastAccessError.PresentAlertWithCustomMessage(
                                geoError,
                                geoErrorMessage
                            )
                        )
                    } else {
                        setAccessError(
                            BroadcastAccessError.PresentAlert(
                                geoError
                            )
                        )
                    }
                } else {
                    Log.debug(TAG, "Completed Geo Check")
                    checkAccessAfter(AccessChecks.Geo)
                }
            }
            result.onFailure {
                setAccessError(BroadcastAccessError.PresentAlert(BFAlertCode.geoBlockStatusError))
            }
        }
    }

    /**
     * Regional Authentication Check
     * This method checks to see if a video requires authentication.  This will check the
     * RequireLogin setting. If it requires some sort of authentication, then
     * we have to check and see if it complies, otherwise bail on the broadcast playback.
     */
    private fun authenticationCheck() {

        Log.debug(TAG, "authenticationCheck")

        if(currentBroadcast == null)
        {
            setAccessError(BroadcastAccessError.PresentAlert(BFAlertCode.failedToLoadBroadcast))
            return
        }

        // Skipping authenticate leaves currentLimits null, which in turn makes concurrencyCheck
        // pass straight through.
        if (currentBroadcast!!.requireLogin == BFBroadcast.BFRequireLogin.No) {
            Log.debug(TAG, "Authentication not required ${currentBroadcast!!.requireLogin}")
            checkAccessAfter(AccessChecks.Authentication)
        }
        else {
            authenticate()
        }
    }

    /**
     * Purchase Check
     * Not implemented; always throws NotImplementedError.
     */
    private fun purchaseCheck() {

        Log.debug(TAG, "purchaseCheck")

        // Reached only when iapEnabled puts Purchase in the order.
        throw NotImplementedError()
    }


    /**
     * Authenticate Method
     * Runs the current authenticator and either continues with the next check
     * or reports the authentication failure.
     */
    private fun authenticate() {
        Log.debug(TAG, "Start Authentication")
        pendingCheck = viewModelScope.launch {
            // runCatching turns any thrown AuthenticationFailure into a failure result, which the
            // when below maps to an alert.
            val result = runCatching { authenticator?.authenticate() }
            if (!isActive) return@launch
            result.onSuccess {
                Log.debug(TAG, "User is Authorized")
                // AuthenticationNotRequired advances without storing limits, so the concurrency
                // step is skipped.
                if (it == AuthenticationSuccess.AuthenticationNotRequired) {

                    Log.debug(TAG, "Authentication not required: Required Login Type - ${currentBroadcast?.requireLogin}")
                    checkAccessAfter(AccessChecks.Authentication)

                } else if (it is AuthenticationSuccess.Authenticated) {
                    Log.debug(TAG, "Authenticated Limits: ${it.auth.limits}")
                    // These limits are what concurrencyCheck later checks and what the
                    // presentation carries.
                    currentLimits = it.auth.limits
                    checkAccessAfter(AccessChecks.Authentication)
                }
            }
            result.onFailure {
                if (it is AuthenticationFailure) {
                    Log.debug(TAG, "Authentication Failure: $it")
                    when {
                        it is AuthenticationFailure.FailToLoadResponse -> {
                            setAccessError(BroadcastAccessError.PresentAlert(BFAlertCode.failedToLoadAppAuthStatusTokenResponse))
                        }
                        it is AuthenticationFailure.WithAuthCode -> {
                            // Unlike the other failures, this one carries the authenticator's code
                            // and the broadcast instead of an alert code.
                            setAccessError(BroadcastAccessError.FailWithAuthCode(it.code, currentBroadcast!!))
                        }
                        it is AuthenticationFailure.UserDoesNotHaveAccessToContent -> {
                            setAccessError(BroadcastAccessError.PresentAlert(BFAlertCode.userDoesNotHaveAccessToContent))
                        }
                        it is AuthenticationFailure.FailToGetDeviceGuid -> {
                            setAccessError(BroadcastAccessError.PresentAlert(BFAlertCode.failedToloadGuid))
                        }
                        it is AuthenticationFailure.LoginExpired -> {
                            setAccessError(BroadcastAccessError.PresentAlert(BFAlertCode.loginExpired))
                        }
                        it is AuthenticationFailure.NotLoggedIn -> {
                            setAccessError(BroadcastAccessError.PresentAlert(BFAlertCode.userCurrentlyNotLoggedIn))
                        }
                    }
                } else {
                    // Any other error also ends the chain, as a response that failed to load.
                    setAccessError(BroadcastAccessError.PresentAlert(BFAlertCode.failedToLoadAppAuthStatusTokenResponse))
                }
            }
        }
    }

    /**
     * Check for user login
     * This checks to see if a user is actually logged in.
     */
    private fun isTokenUserLoggedIn(): Boolean {
        val login =  SettingsManager.fetchLoggedInAppAuthTokenUser(this.context, domain)
        if (login != null) {

            // Compares milliseconds since the epoch with the current time; a login expiring
            // exactly now still counts as valid.
            if (login.expires.time < Date().time) {

                // The expired record is deleted, so later lookups for this domain see no logged-in
                // user at all.
                SettingsManager.removeLoggedInAppAuthTokenUser(
                    this.context,
                    this.domain
                )
                Log.debug(TAG, "User login expired")
                return false

            } else {
                Log.debug(TAG, "User is Logged in")
                // Only a stored type of 1 marks an app reviewer; any other value clears the flag.
                isAppReviewer = when(login.type) {
                    1 -> true
                    else -> false
                }
                Log.debug(TAG, "User is App Reviewer ${isAppReviewer}")
                return true
            }
        } else {
            Log.debug(TAG, "User is NOT Logged in")
        }
        return false
    }

    /**
     * Present Broadcast
     * Present the necessary info for broadcast playback
     */
    private fun presentBroadcast(broadcast: BFBroadcast, isAudioBroadcast: Boolean, limits: AppAuthLimits?, location: Location.Info?) {
        Log.debug(TAG, "presentBroadcastEvent")

        // The presentation takes its values before reset clears the fields they came from.
        val broadcastPresentation = BroadcastPresentation(broadcast, isAudioBroadcast, limits, location)
        presentBroadcastEvent.postValue(broadcastPresentation)
        reset()
    }

    /**
     * Marked internal so code outside this class in the same module can end a chain. Like
     * presentBroadcast, it resets the request state, so nothing of a failed request carries into
     * the next one.
     */
    internal fun setAccessError(errorInfo: BroadcastAccessError) {
        accessErrorEvent.postValue(errorInfo)
        Log.debug(TAG, errorInfo.toString())
        reset()
    }

    private fun checkAccessOf(check: AccessChecks) {
        Log.debug(TAG, "checkAccessOf AccessChecks.$check")
        when (check) {
            AccessChecks.Login -> loginCheck()
            AccessChecks.Purchase -> purchaseCheck()
            AccessChecks.Geo -> geoCheck()
            AccessChecks.Concurrency -> concurrencyCheck()
            AccessChecks.Authentication -> authenticationCheck()
            else -> {}
        }
    }

    /**
     * Internal for the same reason as setAccessError. When no step is left, the stored request
     * values are used to present the broadcast.
     */
    internal fun checkAccessAfter(check: AccessChecks) {
        val nextCheck = getNextCheckAfter(check)
        if(nextCheck != null)
            checkAccessOf(nextCheck)
        else
        {
            if (currentBroadcast != null) {
                presentBroadcast(currentBroadcast!!, currentIsAudioOnly, currentLimits, currentLocation)
            } else {
                setAccessError(
                    BroadcastAccessError.PresentAlert(
                        BFAlertCode.failedToLoadBroadcast
                    )
                )
            }
        }
    }

    /**
     * Works from the index in the current order. For example, in the four-step order Concurrency
     * is at index 3, so the lookup gives 4, which equals the size and returns null. A check that
     * is not in the order gives indexOf -1, so the lookup gives 0 and the result is Login.
     */
    private fun getNextCheckAfter(check: AccessChecks): AccessChecks? {
        val nextLookup = this.getAccessCheckOrder().indexOf(check) + 1
        return when(nextLookup)
        {
            this.getAccessCheckOrder().size -> null
            else -> this.getAccessCheckOrder()[nextLookup]
        }
    }

    /**
     * Clears only the per-request values. isAppReviewer, the authenticator and pendingCheck
     * survive, which is why the entry point clears the reviewer flag and cancels the job itself.
     */
    private fun reset() {
        Log.debug(TAG, "Resetting")
        currentBroadcast = null
        currentIsAudioOnly = false
        currentLocation = null
        currentLimits = null
        geoCheckStatus = null
    }
}
