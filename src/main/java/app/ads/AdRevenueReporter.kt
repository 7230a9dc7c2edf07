/*
 * Acts as the app's single AdTracker: it starts ad SDK setup in the background, hands out a loader
 * object for each ad format and reports paid-ad revenue. showAd resolves an activity key and,
 * while initialized is false, launches AdsInitCoroutine on the IO dispatcher. trackAdRevenue
 * updates a per-type counter, sends an Adjust revenue event, reports to EventTracker and adds to a
 * stored running total. logAdValue sends an AdValue in currency units to Firebase Analytics and
 * trackValue, and mapNetworkName gives load callbacks a label for an adapter class name.
 */
package app.ads

import ad.display.AdLoader2
import ad.display.AdTracker
import ad.show.ActivityKeyResolver
import ad.show.AdLogger
import ad.show.ConfigNameLookup
import ad.show.ContextKeyResolver
import strings.StringDecoder as MessageFormatter2
import analytics.EventTracker
import android.app.Activity
import android.os.Bundle
import strings.StringDecoder
import app.device.AppLogger
import app.util.KeyValueStore
import com.adjust.sdk.Adjust
import com.adjust.sdk.AdjustAdRevenue
import com.google.android.gms.ads.AdValue
import com.google.firebase.analytics.analytics
import com.google.firebase.Firebase
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

object AdRevenueReporter : AdTracker() {

    /**
     * Read by showAd and isAvailable; nothing in this object sets it, so until something sets it
     * to true every showAd call launches another init coroutine.
     */
    var initialized = false

    override fun showAd(activity: Activity, adUnitId: String) {
        ActivityKeyResolver.resolveActivityKey("", "", activity, "", "")

        if (!initialized) {
            // The launch is fire-and-forget on a new scope, so showAd returns at once and the
            // setup runs off the main thread.
            CoroutineScope(Dispatchers.IO).launch {
                AdsInitCoroutine(activity).run()
            }
        }
    }

    /**
     * Each getter builds a new loader on every call, so callers never share loader state through
     * these methods.
     */
    override fun getInterstitialAd() : AdLoader2 = InterstitialAdProvider()

    override fun getBannerAd() : AdLoader2 = NativeAdHolder()


    override fun getNativeAd() : AdLoader2 = RewardedAdWrapper()

    override fun isAvailable(): Boolean {
        return initialized
    }

    override fun getSplashAd(): AdLoader2 = AppOpenAdWrapper()


    override fun getVideoAd(): AdLoader2 = BannerAd()


    // Reports a paid ad event to Adjust and the event tracker and adds it to the stored revenue total.
    fun trackAdRevenue(
        revenue: Double,
        adTypeKey: Int,
        adSource: String,
        contextKey: String,
        screenName: String,
        networkName: String,
        currencyCode: String
    ) {
        AdLogger.logAdRevenue(contextKey, ContextKeyResolver.resolveContextKey("", "", adSource, "", ""), "", "", screenName)
        ContextKeyResolver.resolveContextKey("", "", networkName, "", "")

        // Per ad type counter, increased on every call
        val usageKey = StringDecoder.decode("", "") + adTypeKey
        // getInt defaults to 0, so the first call for a type stores 1, and a stored 4 becomes 5.
        val usageCount = KeyValueStore.getInt(usageKey, 0) + 1
        KeyValueStore.putInt(StringDecoder.decode("", "") + adTypeKey, usageCount)

        // contextKey becomes the network, adSource the unit and networkName the placement;
        // currencyCode is only a callback parameter, while setRevenue uses a fixed decoded
        // currency.
        val adjustEvent = AdjustAdRevenue(StringDecoder.decode("", "")).apply {
            setRevenue(revenue, StringDecoder.decode("", ""))
            setAdRevenueNetwork(contextKey)
            setAdRevenueUnit(adSource)
            setAdRevenuePlacement(networkName)
            addCallbackParameter(StringDecoder.decode("", ""), currencyCode)
            // The ad type is sent as the name ConfigNameLookup gives for adTypeKey, not as the raw
            // number.
            addCallbackParameter(StringDecoder.decode("", ""), ConfigNameLookup.getNameById(adTypeKey))
            addPartnerParameter(StringDecoder.decode("", ""), screenName)
            addPartnerParameter(StringDecoder.decode("", ""), adSource)
        }
        Adjust.trackAdRevenue(adjustEvent)

        EventTracker.reportEvent(adTypeKey, revenue)

        val total: Double
        val key: String

        // The running total is read from and written back to the store, e.g. a stored 0.012 plus
        // revenue 0.003 writes 0.015.
        total = KeyValueStore.double + revenue
        key = KeyValueStore.doubleKey

        val mmkv = KeyValueStore.store
        // When the store is null the encode is skipped and this revenue is not added to the
        // persisted total.
        mmkv?.encode(key, total)
    }

    fun logAdValue(adValue: AdValue) {
        // valueMicros is in millionths of the currency unit, so 2500 micros becomes 0.0025.
        val revenue = adValue.valueMicros / 1_000_000.0

        val analyticsParams = Bundle().apply {
            putDouble(StringDecoder.decode("", ""), revenue)
            putString(StringDecoder.decode("", ""), StringDecoder.decode("", ""))

            // 0 to 3 are the AdValue precision types (unknown, estimated, publisher provided,
            // precise); any other value gets the fallback label.
            val precisionLabel = when (adValue.precisionType) {
                0 -> StringDecoder.decode("", "")
                1 -> StringDecoder.decode("", "")
                2 -> StringDecoder.decode("", "")
                3 -> StringDecoder.decode("", "")
                else -> StringDecoder.decode("", "")
            }
            putString(StringDecoder.decode("", ""), precisionLabel)
        }

        Firebase.analytics.logEvent(StringDecoder.decode("", ""), analyticsParams)

        // The converted amount, not the raw micros, goes on to trackValue.
        trackValue(revenue)
    }

    // Maps a mediation adapter class name to a network label; the first match wins.
    fun mapNetworkName(network: String): String {
        val debugMsg = MessageFormatter2.format("", "", StringBuilder(), network)
        AppLogger.logDebug(AppLogger.TAG, debugMsg)

        // Checks run top to bottom, so place a new overlapping pattern by which label should win;
        // names matching nothing get the else label.
        return when {
            network.contains(StringDecoder.decode("", "")) -> StringDecoder.decode("", "")
            network.contains(StringDecoder.decode("", "")) -> StringDecoder.decode("", "")
            network.contains(StringDecoder.decode("", "")) -> StringDecoder.decode("", "")
            network.contains(StringDecoder.decode("", "")) -> StringDecoder.decode("", "")
            network.contains(StringDecoder.decode("", "")) -> StringDecoder.decode("", "")
            network.contains(StringDecoder.decode("", "")) -> StringDecoder.decode("", "")
            network.contains(StringDecoder.decode("", "")) -> StringDecoder.decode("", "")
            network.contains(StringDecoder.decode("", "")) -> StringDecoder.decode("", "")
            network.contains(StringDecoder.decode("", "")) -> StringDecoder.decode("", "")
            network.contains(StringDecoder.decode("", "")) -> StringDecoder.decode("", "")
            network.contains(StringDecoder.decode("", "")) -> StringDecoder.decode("", "")
            network.contains(StringDecoder.decode("", "")) -> StringDecoder.decode("", "")
            network.contains(StringDecoder.decode("", "")) -> StringDecoder.decode("", "")
            network.contains(StringDecoder.decode("", "")) -> StringDecoder.decode("", "")
            network.contains(StringDecoder.decode("", "")) -> StringDecoder.decode("", "")
            network.contains(StringDecoder.decode("", "")) -> StringDecoder.decode("", "")
            network.contains(StringDecoder.decode("", "")) -> StringDecoder.decode("", "")
            network.contains(StringDecoder.decode("", "")) -> StringDecoder.decode("", "")
            network.contains(StringDecoder.decode("", "")) -> StringDecoder.decode("", "")
            network.contains(StringDecoder.decode("", "")) -> StringDecoder.decode("", "")
            else -> StringDecoder.decode("", "")
        }
    }
}
