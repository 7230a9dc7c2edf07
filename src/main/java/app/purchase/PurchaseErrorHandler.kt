/*
 * Handles a failed purchase in order. It logs the response, then reports the failure to AdTracker
 * and ThinkingTracker, but only while PurchaseTracker has a session id. It then may show a toast
 * and always notifies the SDK listener. Finally it dismisses the loading dialog.
 */
package app.purchase

import ad.callbacks.AdTracker
import ad.show.SdkCore
import android.text.TextUtils
import android.widget.Toast
import app.device.AppLogger
import app.util.ThinkingTracker
import com.evlaLin.mediation.sdk.enums.ErrorType
import com.evlaLin.mediation.sdk.models.BillingResponse
import org.json.JSONException
import org.json.JSONObject

object PurchaseErrorHandler {

    fun handle(launcher: BillingManager, response: BillingResponse) {
        AppLogger.logDebugWithTag(
            StringDecryptor.decrypt("", ""),
            StringDecryptor.decrypt("", "") + response.errorType + StringDecryptor.decrypt("", "") + response.responseCode + StringDecryptor.decrypt("", "") + response.debugMessage
        )
        val sessionId = PurchaseTracker.sessionId
        if (sessionId != null) {
            val errorType = response.errorType.toString()
            val responseCode = response.responseCode
            val debugMessage = response.debugMessage
            AdTracker.reportFailure(sessionId, StringDecryptor.decrypt("", ""), "", "", errorType)

            // --- ThinkingData Failure Tracking ---
            val eventData = JSONObject()
            // If any put throws, the exception is only printed. The event is still tracked with
            // whatever fields were added before the throw.
            try {
                eventData.put(StringDecryptor.decrypt("", ""), sessionId)
                eventData.put(StringDecryptor.decrypt("", ""), errorType)
                eventData.put(StringDecryptor.decrypt("", ""), responseCode)
                eventData.put(StringDecryptor.decrypt("", ""), debugMessage)
            } catch (e: JSONException) {
                e.printStackTrace()
            }
            ThinkingTracker.getSdk()
                ?.track(StringDecryptor.decrypt("", ""), eventData)
        }
        // Response code 130009 suppresses only the toast. Tracking, the listener call and the
        // dialog dismissal still happen for it.
        if (130009 != response.responseCode) {
            // The error type is used only when debugMessage is empty. A debug message made only of
            // spaces shows nothing and does not fall back to the error type.
            if (TextUtils.isEmpty(response.debugMessage)) {
                val errorType = response.errorType.toString()
                if (!errorType.isBlank()) {
                    // A duration of 0 equals Toast.LENGTH_SHORT.
                    Toast.makeText(SdkCore.requireApplication(), errorType, 0).show()
                }
            } else {
                val debugMessage = response.debugMessage
                if (!debugMessage.isBlank()) {
                    Toast.makeText(SdkCore.requireApplication(), debugMessage, 0).show()
                }
            }
        }
        // The session id is read again here and replaced by "" when null, so the listener always
        // gets a non-null id.
        SdkCore.listener?.onPurchaseFail(
            PurchaseTracker.sessionId ?: "",
            response.responseCode,
            response.errorType.toString(),
            response.debugMessage
        )
        SdkCore.dismissLoadingDialog()
    }
}
