/*
 * Declares the ad provider contract: one loader per ad format, an availability check and showAd.
 * Its companion trackValue adds each revenue value into ten separately persisted float counters,
 * one for each threshold from 0.01 to 0.1. When a counter reaches its threshold, a Firebase event
 * is logged with the accumulated amount. A Facebook event follows when that SDK is initialized and
 * a current activity exists, and the counter is then reset to 0. Otherwise the new sum is saved
 * for the next call.
 */
package ad.display

import ad.show.MessageFormatter
import ad.show.SdkCore
import ad.show.StringAppender
import app.util.EventLogger
import app.util.KeyValueStore
import android.app.Activity
import android.os.Bundle
import strings.StringDecoder
import com.facebook.FacebookSdk
import com.google.firebase.analytics.analytics
import com.google.firebase.Firebase

abstract class AdTracker {


    var adLabel: String? = null

     abstract  fun getSplashAd(): AdLoader2?
     abstract  fun getInterstitialAd(): AdLoader2
abstract fun getBannerAd(): AdLoader2
    abstract fun getNativeAd(): AdLoader2
    abstract  fun getVideoAd(): AdLoader2
    abstract fun isAvailable():Boolean
    abstract fun showAd(activity: Activity, adKey: String)

    companion object{
        //按各阈值累计收益，达到阈值时上报事件并清零，否则保存累计值
        fun trackValue(value: Double) {
           // Index i pairs targets[i] with localTargets[i] as the event name and localProgress[i]
           // as the storage key, so all three arrays must keep the same length and order.
           val  targets = floatArrayOf(
                0.01f, 0.02f, 0.03f, 0.04f, 0.05f,
                0.06f, 0.07f, 0.08f, 0.09f,
                0.1f
            )
            val localTargets = arrayOf(  StringDecoder.decode("", ""), StringDecoder.decode("", ""),StringDecoder.decode("", ""),StringDecoder.decode("", ""),StringDecoder.decode("", ""),StringDecoder.decode("", ""),StringDecoder.decode("", ""),StringDecoder.decode("", ""),StringDecoder.decode("", ""),StringDecoder.decode("", ""))
            val localProgress = arrayOf(
                StringDecoder.decode("", ""),
                StringDecoder.decode("", ""),
                StringDecoder.decode("", ""),StringDecoder.decode("", ""),StringDecoder.decode("", ""),StringDecoder.decode("", ""),StringDecoder.decode("", ""),StringDecoder.decode("", ""),StringDecoder.decode("", ""),StringDecoder.decode("", ""))
            for (i in targets.indices) {
                val storeValue = localProgress[i]
                val currentAccum =
                    KeyValueStore.store?.decodeFloat(storeValue, 0f)?:0f
                // Each counter grows on its own. For example, a value of 0.025 added to 0.03 gives
                // 0.055, which fires the 0.05 threshold but is only stored for the 0.1 threshold.
                val newAccum = currentAccum + value.toFloat()
                if (newAccum >= targets[i]) {
                    val params = Bundle().apply {
                        putDouble(StringDecoder.decode("", ""), newAccum.toDouble())
                        putString(StringDecoder.decode("", ""), StringDecoder.decode("", ""))
                    }
                    Firebase.analytics.logEvent(localTargets[i], params)


                    // The Facebook event name is a decoded prefix plus this threshold's Firebase
                    // event name.
                    val key=StringDecoder.decode("", "") + localTargets[i]

                    // If Facebook is not initialized, only an error is logged, but the counter
                    // below is still reset.
                    if (!FacebookSdk.isInitialized()) {
                        EventLogger.logError(EventLogger.TAG, StringDecoder.decode("", ""))
                    } else {
                        val activity = SdkCore.currentActivityRef.get()
                        // The Facebook event needs a live current activity, while the debug log
                        // runs either way.
                        if (activity != null) {
                            val paramsac = Bundle().apply {
                                putString(StringDecoder.decode("", ""), StringDecoder.decode("", ""))
                            }
                            SdkCore.facebookLogger?.logEvent(key, newAccum.toDouble(), paramsac)
                        }

                        EventLogger.logDebug(EventLogger.TAG, MessageFormatter.format(
                            "", "",
                            StringAppender.append("", "", StringBuilder(), key).append(StringDecoder.decode("", "")).append(newAccum.toDouble())
                        ))
                    }
                    // The counter resets to 0 after firing, so any amount over the threshold is
                    // dropped.
                    KeyValueStore.store?.encode(storeValue, 0f)

                } else  {
                    val storeValue = localProgress[i]
                    // Below the threshold, the sum is persisted so the next call continues from
                    // it.
                    KeyValueStore.store?.encode(storeValue, newAccum)
                }
            }

        }
    }
}
