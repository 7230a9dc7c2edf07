/*
 * Decides how an interstitial request continues once an ad placement lookup finishes, and is
 * invoked with the found AdPlacement or null. If there is a placement and an active strategy, it
 * reads a boolean switch from the strategy's conditions. The switch either starts a native request
 * through AdPool with a RetryCallback or asks InterstitialManager for the interstitial. If there
 * is no placement, it turns InterstitialManager.initState into an error, tracks it and cancels
 * pool interstitials. It then falls back to a native show or reports the failure. The function
 * always returns true.
 */
package ad.show

import ad.display.AdPlacement
import strings.StringDecoder
import app.device.AppLogger as Logs
import app.util.ThinkingTracker
import com.evlaLin.mediation.sdk.bean.Strategy
import com.evlaLin.mediation.sdk.enums.AdErrorCode
import com.evlaLin.mediation.sdk.enums.SdkInitState
import kotlin.reflect.KClass

class InterstitialShowHandler(
    val strategy: Strategy?,
    val placement: String,
    val notifyListener: Boolean
) : (AdPlacement?) -> Boolean {

    override fun invoke(adPlacement: AdPlacement?): Boolean {
        when {
            // An ad_status other than 0 marks the strategy active. A placement with a null
            // strategy or status 0 falls to the plain interstitial branch at the end.
            adPlacement != null && strategy != null && strategy.ad_status != 0 -> {
                // Reads a boolean switch from the strategy's ad conditions; missing or unparsable values count as false.
                val condKey = StringDecoder.decode("", "")
                val adCond = strategy.ad_cond
                var useNative = false
                if (adCond.containsKey(condKey)) {
                    try {
                        val raw = adCond[condKey]
                        // type is fixed to Boolean::class, so only the Boolean branch below runs.
                        // A String parses strictly: "true" gives true, while "TRUE" gives null and
                        // so falls back to useNative, which is false. Any other type also yields
                        // false.
                        val type: KClass<*> = Boolean::class
                        val value: Any? = when (type) {
                            Int::class -> when (raw) {
                                is Number -> raw.toInt()
                                is String -> raw.toIntOrNull() ?: useNative
                                else -> useNative
                            }
                            Double::class -> when (raw) {
                                is Number -> raw.toDouble()
                                is String -> raw.toDoubleOrNull() ?: useNative
                                else -> useNative
                            }
                            String::class -> raw.toString().let {
                                if (it == StringDecoder.decode("", "")) useNative else it
                            }
                            Boolean::class -> when (raw) {
                                is Boolean -> raw
                                is String -> raw.toBooleanStrictOrNull() ?: useNative
                                else -> useNative
                            }
                            else -> if (raw is Boolean) raw else useNative
                        }
                        if (value == null) {
                            throw NullPointerException(StringDecoder.decode("", ""))
                        }
                        // Any exception here is printed and leaves useNative false, so the
                        // interstitial path is taken.
                        useNative = value as Boolean
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
                if (useNative) {
                    Logs.debug(Logs.tag, StringDecoder.decode("", ""))
                    // RetryCallback is handed the same placement, name and notify flag that the
                    // interstitial path would have used.
                    AdPool.requestAdInternal(PlacementType.NATIVE, 0, RetryCallback(adPlacement, placement, notifyListener), true)
                } else {
                    Logs.debug(Logs.tag, StringDecoder.decode("", ""))
                    InterstitialManager.requestAd(adPlacement, placement, notifyListener)
                }
            }
            adPlacement == null -> {
                // NONE gives code 10000017. FAIL builds 10000018 with its message formatted using
                // initFailureArg. SUCCESS gives 10000003.
                val result = when (InterstitialManager.initState) {
                    SdkInitState.NONE    -> AdErrorCode.fromCode(10000017)
                    SdkInitState.FAIL    -> AdErrorCode(10000018, String.format(AdErrorCode.fromCode(10000018).message, InterstitialManager.initFailureArg))
                    SdkInitState.SUCCESS -> AdErrorCode.fromCode(10000003)
                }
                ThinkingTracker.trackCodedEvent(placement, result.code, PlacementType.INTERSTITIAL.key, result.message)
                // reportPending is cleared only when the placement equals one decoded name.
                if (placement == StringDecoder.decode("", "")) AppLifecycleTracker.reportPending = false
                // Pending interstitial ads in the pool are cancelled before either fallback below
                // runs.
                AdPool.cancelAdsFor(PlacementType.INTERSTITIAL.key)

                // With an active strategy, the failure becomes a native show with this placement
                // passed as fixedSize, and the listener does not hear of the failure.
                if (strategy != null && strategy.ad_status != 0) {
                    Logs.debug(Logs.tag, StringDecoder.decode("", ""))
                    InterstitialManager.showNative(StringDecoder.decode("", ""), notifyListener, fixedSize = placement)
                } else {
                    Logs.debug(Logs.tag, StringDecoder.decode("", ""))
                    if (notifyListener) {
                        SdkCore.listener?.onInterstitialShowFail(placement, result)
                    }
                }
            }
            else -> {
                Logs.debug(Logs.tag, StringDecoder.decode("", ""))
                InterstitialManager.requestAd(adPlacement, placement, notifyListener)
            }
        }
        return true
    }
}
