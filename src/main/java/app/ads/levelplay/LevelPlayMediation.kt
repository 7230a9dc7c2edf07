/*
 * Supplies LevelPlay-backed ad loaders to AdRevenueTracker and starts the LevelPlay SDK. It also
 * fans each paid impression out to several reporting targets. showAd stores the key and, while
 * initialized is false, builds an init request with a user id, applies metadata and network data,
 * and then calls LevelPlay.init with a LevelPlayInitCallback. This object never sets initialized
 * itself, so every showAd call made while the flag is false repeats the whole setup.
 * trackAdRevenue keeps a per-format call count and a running revenue total in MMKV. It reports the
 * same revenue to Adjust, Firebase, the base tracker and FacebookEventLogger.
 */
package app.ads.levelplay

import strings.StringDecoder

import ad.callbacks.NameTable

import ad.core.AdLoader2
import ad.core.AdRevenueTracker

import analytics.FacebookEventLogger

import app.device.DeviceIds
import app.device.MmkvStorage

import android.app.Activity
import android.os.Bundle

import com.adjust.sdk.Adjust
import com.adjust.sdk.AdjustAdRevenue
import com.google.firebase.Firebase
import com.google.firebase.analytics.analytics
import com.unity3d.mediation.LevelPlay
import com.unity3d.mediation.LevelPlayInitRequest

import org.json.JSONObject

object LevelPlayMediation : AdRevenueTracker() {
    @JvmField
    var initialized = false

    @JvmField
    var sessionCount = 0

    override fun getPrimaryAd(): AdLoader2 {
        return LevelPlayBanner()
    }

    override fun getBackupAd(): AdLoader2 {
        return LevelPlayInterstitial()
    }

    /**
     * Returning null leaves this slot with no loader.
     */
    override fun getInterstitialAd(): AdLoader2? {
        return null
    }

    override fun getFallbackAd(): AdLoader2 {
        return NativeAdController()
    }

    override fun getRewardAd(): AdLoader2 {
        return RewardedAdController()
    }

    /**
     * Readiness reflects only the initialized flag.
     */
    override fun isReady(): Boolean {
        return initialized
    }

    override fun showAd(activity: Activity, appKey: String) {
        adPositionKey = appKey
        if (!initialized) {
            val builder = LevelPlayInitRequest.Builder(appKey)
            // A generated id is used when no device id is available.
            val userId = DeviceIds.getDeviceId() ?: DeviceIds.generateId()
            val initRequest = builder.withUserId(userId)
                .build()

            val flagKey = StringDecoder.decode("", "")
            // The metadata is applied only when the stored flag is true; a missing flag counts as
            // false.
            if (MmkvStorage.getBoolean(flagKey, false)) {
                LevelPlay.setMetaData(
                    StringDecoder.decode("", ""),
                    StringDecoder.decode("", "")
                )
            }

            // All three network data entries, the metadata and the debug setting are set before
            // LevelPlay.init is called.
            LevelPlay.setNetworkData(
                StringDecoder.decode("", ""),
                JSONObject().put(StringDecoder.decode("", ""), StringDecoder.decode("", ""))
            )
            LevelPlay.setNetworkData(
                StringDecoder.decode("", ""),
                JSONObject().put(StringDecoder.decode("", ""), StringDecoder.decode("", ""))
            )
            LevelPlay.setNetworkData(
                StringDecoder.decode("", ""),
                JSONObject().put(StringDecoder.decode("", ""), StringDecoder.decode("", ""))
            )

            LevelPlay.setAdaptersDebug(false)

            // The callback receives the same activity and appKey that were passed to showAd.
            LevelPlay.init(activity, initRequest, LevelPlayInitCallback(activity, appKey))
        }
    }

    /**
     * The currency argument selects the format index below and is also sent as a partner
     * parameter; it is not the currency of the Adjust revenue.
     */
    @JvmStatic
    fun trackAdRevenue(
        adUnit: String,
        network: String,
        revenue: Double,
        currency: String?,
        adPlatform: String,
        precision: String
    ) {
        // Index of the ad format, used for the per-format counters and reports
        val watchType = when (currency) {
            // Two different strings both map to 1, and any unmatched or null value maps to 0.
            StringDecoder.decode("", "") -> 3
            StringDecoder.decode("", "") -> 1
            StringDecoder.decode("", "") -> 2
            StringDecoder.decode("", "") -> 1
            StringDecoder.decode("", "") -> 6
            StringDecoder.decode("", "") -> 5
            else -> 0
        }
        val countKey = "${StringDecoder.decode("", "")}${watchType}"
        // The counter for a format goes up by one on each call, so a stored 4 becomes 5; the read
        // key and the write key are decoded separately.
        val dailyCount = MmkvStorage.getInt(countKey, 0) + 1
        MmkvStorage.putInt("${StringDecoder.decode("", "")}${watchType}", dailyCount)

        val adjustEvent = AdjustAdRevenue(StringDecoder.decode("", ""))
        // The revenue currency is a fixed decoded string, not the currency parameter.
        adjustEvent.setRevenue(revenue, StringDecoder.decode("", ""))
        adjustEvent.setAdRevenueNetwork(network)
        adjustEvent.setAdRevenueUnit(adUnit)
        adjustEvent.setAdRevenuePlacement(adPlatform)
        adjustEvent.addCallbackParameter(StringDecoder.decode("", ""), precision)
        adjustEvent.addCallbackParameter(
            StringDecoder.decode("", ""),
            NameTable.nameFor(watchType)
        )
        adjustEvent.addPartnerParameter(StringDecoder.decode("", ""), currency)
        adjustEvent.addPartnerParameter(StringDecoder.decode("", ""), adUnit)
        Adjust.trackAdRevenue(adjustEvent)

        val analytics = Firebase.analytics
        val firebaseBundle = Bundle()
        firebaseBundle.putString(
            StringDecoder.decode("", ""),
            StringDecoder.decode("", "")
        )
        firebaseBundle.putString(StringDecoder.decode("", ""), network)
        firebaseBundle.putString(StringDecoder.decode("", ""), currency)
        firebaseBundle.putString(StringDecoder.decode("", ""), adUnit)
        firebaseBundle.putString(
            StringDecoder.decode("", ""),
            StringDecoder.decode("", "")
        )
        firebaseBundle.putDouble(StringDecoder.decode("", ""), revenue)
        analytics.logEvent(
            StringDecoder.decode("", ""),
            firebaseBundle
        )
        // The same bundle is logged a second time under another event name.
        analytics.logEvent(
            StringDecoder.decode("", ""),
            firebaseBundle
        )

        AdRevenueTracker.reportRevenue(revenue)
        FacebookEventLogger.logEvent(watchType, revenue)

        // Accumulate the total revenue in storage
        val previousTotal = MmkvStorage.getDouble()
        val totalKey = MmkvStorage.doubleValueKey
        // previousTotal comes from getDouble(), and the sum is written under doubleValueKey, for
        // example 1.25 + 0.05 = 1.30; if mmkv is null, the total is not written.
        MmkvStorage.mmkv?.encode(totalKey, previousTotal + revenue)
    }
}
