/*
 * Starts the Google Mobile Ads SDK from an activity. Once the SDK calls back, it launches
 * InitSdkCoroutine on the main dispatcher and logs one line per mediation adapter. initialize()
 * must run first, and logInitStatus() is the completion step it registers.
 */
package ads

import android.app.Activity
import app.device.AppLogger
import ad.callbacks.StringAppender
import ad.callbacks.StringBuilderResolver
import ad.text.DataMapper
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.initialization.InitializationStatus
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Initializes the Google Mobile Ads SDK and logs adapter readiness status.
 */
internal class MobileAdsInitializer(private val activity: Activity) {

    fun initialize() {
        AppLogger.logDebugWithTag(
            tag = AppLogger.tag,
            message = DataMapper.parseJson(
                data = "",
                decryptionKey = ""
            )
        )

        // The lambda runs after the SDK finishes initialising, not before initialize() returns.
        MobileAds.initialize(activity) { initializationStatus ->
            logInitStatus(activity, initializationStatus)
        }
    }

    companion object {
        fun logInitStatus(activity: Activity, initializationStatus: InitializationStatus) {
            AppLogger.logDebugWithTag(
                tag = AppLogger.tag,
                message = DataMapper.parseJson(
                    data = "",
                    decryptionKey = ""
                )
            )

            // The coroutine runs in a scope created just for this call, independent of the
            // activity passed in.
            CoroutineScope(Dispatchers.Main).launch {
                InitSdkCoroutine(activity)
            }

            val statusMap = initializationStatus.adapterStatusMap
            for ((adapter, status) in statusMap) {
                // Each line is the adapter name, a separator, the initialization state name,
                // another separator and the latency, assembled with StringAppender and
                // StringBuilderResolver.
                val statusLine = StringBuilderResolver.resolve(
                    "",
                    "",
                    StringAppender.append("", "", StringBuilder(), adapter)
                        .append(DataMapper.parseJson(data = "", decryptionKey = ""))
                        .append(status.initializationState.name)
                        .append(DataMapper.parseJson(data = "", decryptionKey = ""))
                        .append(status.latency)
                )

                AppLogger.logDebugWithTag(tag = AppLogger.tag, message = statusLine)
            }
        }
    }
}
