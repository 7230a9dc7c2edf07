/*
 * Runs the Google UMP consent flow and reports through initCallback whether ads may be requested.
 * requestConsent stores the callback and asks UMP to refresh consent info. On success,
 * onConsentInfoReady shows the consent form when one is available; otherwise it checks
 * canRequestAds directly. Form errors and update errors are logged and reported as false.
 */
package app.consent

import ad.callbacks.AppInitCallback
import ad.callbacks.SdkCore
import android.app.Activity
import app.device.AppLogger
import com.google.android.ump.ConsentDebugSettings
import com.google.android.ump.ConsentInformation
import com.google.android.ump.ConsentRequestParameters
import com.google.android.ump.FormError
import com.google.android.ump.UserMessagingPlatform

internal object ConsentFormHelper {
    /**
     * Every handler below reads this field, and each requestConsent call replaces it, so results
     * from an earlier pending request reach the newest callback.
     */
    var initCallback: AppInitCallback? = null

    fun requestConsent(activity: Activity, callback: AppInitCallback) {
        initCallback = callback

        // Built but never passed to the request parameters
        ConsentDebugSettings.Builder(activity)
            .setDebugGeography(ConsentDebugSettings.DebugGeography.DEBUG_GEOGRAPHY_EEA)
            .addTestDeviceHashedId("")
            .build()

        val params = ConsentRequestParameters
            .Builder()
            .build()

        val consentInformation = UserMessagingPlatform.getConsentInformation(SdkCore.getApplication())

        consentInformation.requestConsentInfoUpdate(
            activity,
            params,
            { onConsentInfoReady(consentInformation, activity) },
            { error -> onConsentError(error) }
        )
    }

    private fun onConsentInfoReady(information: ConsentInformation, activity: Activity) {
        if (information.isConsentFormAvailable) {
            AppLogger.logDebugWithTag(AppLogger.getTag(), "")
            // The listener runs once the form is dismissed or when no form was required, with a
            // null error in the normal case.
            UserMessagingPlatform.loadAndShowConsentFormIfRequired(activity) { formError ->
                onConsentFormError(information, formError)
            }
        } else {
            AppLogger.logDebugWithTag(AppLogger.getTag(), "")
            // True is reported only when UMP allows ad requests; otherwise this path delivers no
            // result.
            if (information.canRequestAds()) {
                initCallback?.onCall(true)
            }
        }
    }

    private fun onConsentFormError(information: ConsentInformation, error: FormError?) {
        if (error != null) {
            val message = "" + error.getErrorCode() + "" + error.getMessage()
            AppLogger.logDebugWithTag(AppLogger.getTag(), message)
            initCallback?.onCall(false)
        } else {
            if (information.canRequestAds()) {
                initCallback?.onCall(true)
            }
        }
    }

    private fun onConsentError(error: FormError) {
        val message = "" + error.getErrorCode() + "" + error.getMessage()
        AppLogger.logDebugWithTag(AppLogger.getTag(), message)
        initCallback?.onCall(false)
    }
}
