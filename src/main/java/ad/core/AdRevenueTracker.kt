/*
 * Abstract ad manager that exposes five loaders, a readiness check and showAd. Its companion
 * reportRevenue adds each revenue value to ten separate totals stored in MMKV. Any total that
 * reaches its threshold is logged to Firebase Analytics and, when possible, to the Facebook
 * logger, then reset to zero. Totals below their threshold are saved for later calls.
 */
package ad.core

import util.StringDecoder
import ad.callbacks.SdkCore
import ad.callbacks.StringAppender
import ad.callbacks.StringBuilderResolver
import analytics.FacebookEventLogger
import android.app.Activity
import android.os.Bundle
import app.device.AppLogger
import app.device.MmkvStorage
import com.facebook.FacebookSdk
import com.google.firebase.Firebase
import com.google.firebase.analytics.analytics

abstract class AdRevenueTracker {

    abstract fun getInterstitialAd(): AdLoader2
    abstract fun getBackupAd(): AdLoader2
    abstract fun getFallbackAd(): AdLoader2

    abstract fun getRewardAd(): AdLoader2
    abstract fun getPrimaryAd(): AdLoader2

    abstract fun isReady(): Boolean
    abstract fun showAd(activity: Activity?, adUnitId: String)


    var adPositionKey: String? = null


    companion object {


        @JvmStatic
        fun reportRevenue(valueUsd: Double) {

            // The thresholds run from 0.01 to 0.10. This array is index-parallel with
            // totalRevenueKeys and eventNameKeys, and the loop walks thresholds.indices, so all
            // three arrays must keep the same length.
            val thresholds = floatArrayOf(0.01f, 0.02f, 0.03f, 0.04f, 0.05f, 0.06f, 0.07f, 0.08f, 0.09f, 0.10f)

            val totalRevenueKeys = arrayOf(
                StringDecoder.decode("", ""), StringDecoder.decode("", ""),
                StringDecoder.decode("", ""), StringDecoder.decode("", ""),
                StringDecoder.decode("", ""), StringDecoder.decode("", ""),
                StringDecoder.decode("", ""), StringDecoder.decode("", ""),
                StringDecoder.decode("", ""), StringDecoder.decode("", "")
            )

            val eventNameKeys = arrayOf(
                StringDecoder.decode("", ""),
                StringDecoder.decode("", ""),
                StringDecoder.decode("", ""),
                StringDecoder.decode("", ""),
                StringDecoder.decode("", ""),
                StringDecoder.decode("", ""),
                StringDecoder.decode("", ""),
                StringDecoder.decode("", ""),
                StringDecoder.decode("", ""),
                StringDecoder.decode("", "")
            )

            for (i in thresholds.indices) {
                val accTotalRevenue = totalRevenueKeys[i]

                // Each threshold keeps its own total. Example: all totals are 0 and valueUsd is
                // 0.025. Indices 0 and 1 (0.01 and 0.02) fire and reset, while indices 2 to 9
                // store 0.025. If mmkv is null, the read falls back to 0 and the safe-call writes
                // are skipped, so only valueUsd is compared each time.
                val accumulated = (MmkvStorage.mmkv?.decodeFloat(accTotalRevenue, 0f) ?: 0f) + valueUsd.toFloat()

                if (accumulated >= thresholds[i]) {
                    val params = Bundle()
                    // The value sent is the accumulated total that crossed the threshold, not this
                    // call's valueUsd.
                    params.putDouble(StringDecoder.decode("", ""), accumulated.toDouble())
                    params.putString(
                        StringDecoder.decode("", ""),
                        StringDecoder.decode("", "")
                    )

                    // Firebase Event
                    Firebase.analytics.logEvent(eventNameKeys[i], params)

                    // Facebook Event
                    val fullEventName = StringDecoder.decode("", "") + eventNameKeys[i]
                    // Without an initialized Facebook SDK only an error is logged. The Firebase
                    // event has already gone out and the total is still reset.
                    if (!FacebookSdk.isInitialized()) {
                        AppLogger.logErrorWithTag(AppLogger.tag, StringDecoder.decode("", ""))
                    } else {
                        // The Facebook event needs a current activity reference, but the debug log
                        // below runs either way.
                        if (SdkCore.currentActivity.get() != null) {
                            val fbBundle = Bundle()
                            fbBundle.putString(
                                StringDecoder.decode("", ""),
                                FacebookEventLogger.valueTag
                            )
                            SdkCore.facebookLogger?.logEvent(fullEventName, accumulated.toDouble(), fbBundle)
                        }
                        AppLogger.logDebugWithTag(
                            AppLogger.tag,
                            StringBuilderResolver.resolve(
                                "", "",
                                StringAppender.append("", "", StringBuilder(), fullEventName)
                                    .append(StringDecoder.decode("", ""))
                                    .append(accumulated.toDouble())
                            )
                        )
                    }

                    // reset the accumulated revenue for this threshold
                    MmkvStorage.mmkv?.encode(accTotalRevenue, 0f)
                } else {
                    // The sum below the threshold is carried forward into the next call.
                    MmkvStorage.mmkv?.encode(accTotalRevenue, accumulated)
                }
            }
        }
    }
}
