/*
 * Runs the consent flow of the User Messaging Platform. requestConsent stores the caller's
 * callback and asks for a consent info update; on success loadConsentForm shows a form if one is
 * available. handleFormResult or onConsentError then reports the outcome. The callback gets true
 * once ads may be requested and false on an update or form error; when neither holds, it is never
 * called.
 */
package app.consent

import strings.StringDecoder

import ad.show.BusinessCallback
import ad.show.SdkCore

import android.app.Activity

import app.device.AppLogger

import com.google.android.ump.ConsentDebugSettings
import com.google.android.ump.ConsentInformation
import com.google.android.ump.ConsentRequestParameters
import com.google.android.ump.FormError
import com.google.android.ump.UserMessagingPlatform

object ConsentManager {

    /**
     * Only one callback is kept, so a second requestConsent before the first finishes replaces it,
     * and the earlier caller hears nothing.
     */
    var pendingCallback: BusinessCallback? = null

    fun requestConsent(activity: Activity, callback: BusinessCallback) {
        pendingCallback = callback
        // Debug settings are built but not passed to the request parameters
        val debugSettings = ConsentDebugSettings.Builder(activity)
            .setDebugGeography(ConsentDebugSettings.DebugGeography.DEBUG_GEOGRAPHY_EEA)
            .addTestDeviceHashedId(StringDecoder.decode("", ""))
            .build()
        val params = ConsentRequestParameters.Builder()
            .build()
        val consentInformation = UserMessagingPlatform.getConsentInformation(SdkCore.requireApplication())
        consentInformation.requestConsentInfoUpdate(
            activity,
            params,
            {
                loadConsentForm(consentInformation, activity)
            },
            ConsentManager::onConsentError
        )
    }

    fun loadConsentForm(consentInformation: ConsentInformation, activity: Activity) {
        if (consentInformation.isConsentFormAvailable) {
            val f = StringDecoder.decode("", "")
            AppLogger.logDebug(AppLogger.TAG, f)
            UserMessagingPlatform.loadAndShowConsentFormIfRequired(activity) { e ->
                handleFormResult(consentInformation, e)
            }
        } else {
            val f = StringDecoder.decode("", "")
            AppLogger.logDebug(AppLogger.TAG, f)
            // With no form and no permission to request ads, no callback is sent and the caller
            // keeps waiting.
            if (consentInformation.canRequestAds()) {
                pendingCallback?.onCall(true)
            }
        }
    }

    fun handleFormResult(consentInformation: ConsentInformation, e: FormError?) {
        if (e != null) {
            val f = StringDecoder.decode("", "") + e.errorCode + StringDecoder.decode("", "") + e.message
            AppLogger.logDebug(AppLogger.TAG, f)
            // A form error reports false even if canRequestAds would still be true from earlier
            // consent.
            pendingCallback?.onCall(false)
        } else {
            if (consentInformation.canRequestAds()) {
                pendingCallback?.onCall(true)
            }
        }
    }

    /**
     * Passed as the failure listener of requestConsentInfoUpdate, so on this path no form is ever
     * loaded.
     */
    fun onConsentError(e: FormError) {
        val f = StringDecoder.decode("", "") + e.errorCode + StringDecoder.decode("", "") + e.message
        AppLogger.logDebug(AppLogger.TAG, f)
        pendingCallback?.onCall(false)
    }
}
