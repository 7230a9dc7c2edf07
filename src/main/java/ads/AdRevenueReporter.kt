/*
 * A singleton ad tracker that starts mobile ads setup in the background, hands out ad loaders for
 * each slot, and records paid ad revenue. reportAdRevenue raises a stored per-type counter, sends
 * an AdjustAdRevenue event, passes the value to the event logger, and adds it to a stored running
 * total. logAdRevenue converts an AdValue from micros to currency units, logs it to Firebase
 * Analytics with a precision label, then hands the value to AdRevenueTracker.reportRevenue.
 * classifyCategory picks a category label for an ad unit id by checking substrings in a fixed
 * order.
 */
package ads

import ad.callbacks.NameTable
import ad.callbacks.StringWithSuffix
import ad.core.AdLoader2
import ad.core.AdRevenueTracker
import analytics.FacebookEventLogger
import android.app.Activity
import app.device.AppLogger
import app.device.Utils
import com.adjust.sdk.Adjust
import com.adjust.sdk.AdjustAdRevenue
import com.google.android.gms.ads.AdValue
import com.google.android.gms.ads.AdValue.PrecisionType
import com.google.firebase.Firebase
import com.google.firebase.analytics.analytics
import com.google.firebase.analytics.logEvent
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import strings.StringDecoder

object AdRevenueReporter : AdRevenueTracker() {
    /**
     * isReady returns this flag, and showAd starts initialization only while it is false.
     */
    var initialized = false

    override fun showAd(activity: Activity, unitId: String) {
        if (!initialized) {
            // Initialization runs on an IO coroutine so the caller's thread is not blocked, and
            // each call made while the flag is still false launches another coroutine.
            CoroutineScope(Dispatchers.IO).launch {
                initializeMobileAds(activity)
            }
        }
    }

    /**
     * Each getter builds a new loader instance on every call, so a caller that needs the loader's
     * state must keep the returned object.
     */
    override fun getFallbackAd(): AdLoader2 = NativeAdController()

    override fun getBackupAd(): AdLoader2 = InterstitialAdWrapper()

    override fun getPrimaryAd(): AdLoader2 = BannerAd()

    override fun getRewardAd(): AdLoader2 = RewardedAdController()

    override fun getInterstitialAd(): AdLoader2 = AppOpenAdController()

    override fun isReady(): Boolean {
        return initialized
    }

    /**
     * Arguments map to Adjust by position: placementType becomes the network, uniqueName the unit,
     * and adGroup the placement. networkName and the NameTable name for adType go in as callback
     * parameters, and currency and uniqueName go in as partner parameters.
     */
    fun reportAdRevenue(
        adType: Int,
        uniqueName: String,
        placementType: String,
        value: Double,
        currency: String,
        adGroup: String,
        networkName: String
    ) {
        // 1. Per-ad-type count storage
        val countKey = StringDecoder.decode("", "") + adType
        // This reads, adds one and writes back; a type with no stored count starts from 0, so its
        // first report stores 1.
        val count = Utils.MmkvStorage.getInt(countKey, 0) + 1
        Utils.MmkvStorage.putInt(StringDecoder.decode("", "") + adType, count)

        // 2. Adjust tracking
        val adjustAdRevenue = AdjustAdRevenue(StringDecoder.decode("", ""))
        // The currency code given to setRevenue comes from the decoder, so the currency argument
        // reaches Adjust only as a partner parameter.
        adjustAdRevenue.setRevenue(
            value,
            StringDecoder.decode(
                "",
                "",
            ),
        )
        adjustAdRevenue.adRevenueNetwork = placementType
        adjustAdRevenue.adRevenueUnit = uniqueName
        adjustAdRevenue.adRevenuePlacement = adGroup
        adjustAdRevenue.addCallbackParameter(StringDecoder.decode("", ""), networkName)
        adjustAdRevenue.addCallbackParameter(StringDecoder.decode("", ""), NameTable.nameFor(adType))
        adjustAdRevenue.addPartnerParameter(StringDecoder.decode("", ""), currency)
        adjustAdRevenue.addPartnerParameter(StringDecoder.decode("", ""), uniqueName)
        // The event is sent only after every field and parameter is set, so anything set on the
        // object after this line is not part of it.
        Adjust.trackAdRevenue(adjustAdRevenue)

        // 3. Event logger tracking
        FacebookEventLogger.logEvent(adType, value)

        // 4. Ad revenue sum
        val totalRevenue = Utils.MmkvStorage.getTotalRevenue() + value
        // The new total is the stored total plus this value, so a stored 1.25 and a value of 0.5
        // write 1.75. If mmkv is null, the safe call skips the write.
        val totalRevenueKey = Utils.MmkvStorage.totalRevenueKey
        Utils.MmkvStorage.mmkv?.encode(totalRevenueKey, totalRevenue)
    }

    /**
     * JvmStatic lets Java callers call this on the object itself without going through INSTANCE.
     */
    @JvmStatic
    fun logAdRevenue(adValue: AdValue) {
        // valueMicros is a Long count of millionths of the currency unit, so 1,250,000 becomes
        // 1.25. Dividing by a Double keeps the fraction.
        val value = adValue.valueMicros / 1_000_000.0

        Firebase.analytics.logEvent(StringDecoder.decode("", "")) {
            param(StringDecoder.decode("", ""), value)
            param(StringDecoder.decode("", ""), StringDecoder.decode("", ""))
            param(
                StringDecoder.decode(
                    "",
                    "",
                ),
                when (adValue.precisionType) {
                    // precisionType is an Int. Each known PrecisionType constant gets its own
                    // label, and the else branch covers any other value the SDK returns.
                    PrecisionType.PUBLISHER_PROVIDED -> StringDecoder.decode("", "")
                    PrecisionType.ESTIMATED -> StringDecoder.decode("", "")
                    PrecisionType.PRECISE -> StringDecoder.decode("", "")
                    PrecisionType.UNKNOWN -> StringDecoder.decode("", "")
                    else -> StringDecoder.decode("", "")
                },
            )
        }
        // This runs after the Firebase event, so the base tracker receives the same converted
        // value.
        AdRevenueTracker.reportRevenue(value)
    }

    @JvmStatic
    fun classifyCategory(adUnitId: String): String {
        // The raw ad unit id is logged before it is classified.
        AppLogger.logDebugWithTag(
            AppLogger.tag,
            StringWithSuffix.buildStringWith(
                "",
                "",
                StringBuilder(),
                adUnitId,
            ),
        )
        // The checks run from top to bottom and the first match wins, so an id that contains two
        // keys gets the label of the earlier one. An id that matches none gets the else label.
        return when {
            adUnitId.contains(StringDecoder.decode("", "")) -> StringDecoder.decode("", "")
            adUnitId.contains(StringDecoder.decode("", "")) -> StringDecoder.decode("", "")
            adUnitId.contains(StringDecoder.decode("", "")) ->
                StringDecoder.decode(
                    "",
                    "",
                )

            adUnitId.contains(StringDecoder.decode("", "")) ->
                StringDecoder.decode(
                    "",
                    "",
                )

            adUnitId.contains(StringDecoder.decode("", "")) ->
                StringDecoder.decode("", "")
            adUnitId.contains(StringDecoder.decode("", "")) ->
                StringDecoder.decode("", "")
            adUnitId.contains(StringDecoder.decode("", "")) ->
                StringDecoder.decode("", "")
            adUnitId.contains(StringDecoder.decode("", "")) ->
                StringDecoder.decode("", "")
            adUnitId.contains(StringDecoder.decode("", "")) ->
                StringDecoder.decode("", "")
            adUnitId.contains(StringDecoder.decode("", "")) ->
                StringDecoder.decode("", "")
            adUnitId.contains(StringDecoder.decode("", "")) ->
                StringDecoder.decode("", "")
            adUnitId.contains(StringDecoder.decode("", "")) ->
                StringDecoder.decode("", "")
            adUnitId.contains(StringDecoder.decode("", "")) ->
                StringDecoder.decode("", "")
            adUnitId.contains(StringDecoder.decode("", "")) ->
                StringDecoder.decode("", "")
            adUnitId.contains(StringDecoder.decode("", "")) ->
                StringDecoder.decode("", "")
            adUnitId.contains(StringDecoder.decode("", "")) ->
                StringDecoder.decode("", "")
            adUnitId.contains(StringDecoder.decode("", "")) ->
                StringDecoder.decode("", "")
            adUnitId.contains(StringDecoder.decode("", "")) ->
                StringDecoder.decode("", "")
            adUnitId.contains(StringDecoder.decode("", "")) ->
                StringDecoder.decode("", "")
            adUnitId.contains(StringDecoder.decode("", "")) ->
                StringDecoder.decode("", "")
            else -> StringDecoder.decode("", "")
        }
    }
}
