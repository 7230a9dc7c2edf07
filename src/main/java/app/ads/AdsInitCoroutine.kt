/*
 * Starts the Mobile Ads SDK for an activity and, once its completion callback fires, marks ad
 * state as ready and starts the first ad loads. run() calls MobileAds.initialize, and the listener
 * hands the InitializationStatus to logAdapterStatus. That method launches the ready-state updates
 * and loads on the main thread through a new CoroutineScope, then logs each adapter's state and
 * latency on the calling thread. The coroutine is launched rather than awaited, so the adapter log
 * lines may appear before the main-thread work runs.
 */
package app.ads

import ad.show.AdPool
import ad.show.InterstitialManager
import ad.show.MessageFormatter
import ad.show.StringAppender
import android.app.Activity
import strings.StringDecoder
import app.device.AppLogger
import app.util.ThinkingTracker
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.initialization.AdapterStatus
import com.google.android.gms.ads.initialization.InitializationStatus
import com.evlaLin.mediation.sdk.enums.SdkInitState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class AdsInitCoroutine(private val activity: Activity) {

    fun run() {
        AppLogger.logDebug(AppLogger.TAG, StringDecoder.decode("", ""))
        MobileAds.initialize(activity) { initializationStatus ->
            logAdapterStatus(initializationStatus)
        }
    }

    companion object {
        /**
         * @param initializationStatus 初始化状态，包含各个适配器的初始化状态
         */
        fun logAdapterStatus(initializationStatus: InitializationStatus) {
            AppLogger.logDebug(AppLogger.TAG, StringDecoder.decode("", ""))
            // Dispatchers.Main runs this block on the UI thread, so the shared
            // InterstitialManager, AdRevenueReporter and AdPool state is written there; the scope
            // is not stored anywhere, so nothing here can cancel it.
            CoroutineScope(Dispatchers.Main).launch {
                AdRevenueReporter.initialized = true
                val configs = InterstitialManager.strategyConfigs
                // The success state and the cleared failure argument are set before the cache
                // refresh and interstitial load at the end of this block.
                InterstitialManager.initState = SdkInitState.SUCCESS
                InterstitialManager.initFailureArg = ""
                AppLogger.logDebug(AppLogger.TAG, StringDecoder.decode("", ""))
                ThinkingTracker.trackResult(0, StringDecoder.decode("", ""), "", true)
                val adCache = AdPool.adCache
                AdPool.refreshAdCache()
                InterstitialManager.loadInterstitial(StringDecoder.decode("", ""), false)
            }
            // 获取所有注册的适配器状态
            val adapterStatusMap: Map<String, AdapterStatus> = initializationStatus.adapterStatusMap
            // Logs one line per registered adapter; an empty map logs nothing.
            for ((key, value) in adapterStatusMap) {
                val logMessage = MessageFormatter.format("", "",
                    StringAppender.append("", "", StringBuilder(), key)
                        .append(StringDecoder.decode("", ""))
                        .append(value.initializationState.name)
                        .append(StringDecoder.decode("", ""))
                        .append(value.latency))
                AppLogger.logDebug(AppLogger.TAG, logMessage)
            }
        }
    }
}
