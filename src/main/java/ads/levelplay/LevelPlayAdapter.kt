/*
 * Starts the LevelPlay mediation SDK on the first show request, hands out a per-format ad loader,
 * and forwards each paid impression's revenue to Adjust, Firebase Analytics and local counters.
 * showAd starts the ad-quality SDK once, guarded by the initializing flag. It then builds an init
 * request keyed by the passed string and a device user ID, applies metadata and network settings,
 * and calls LevelPlay.init with a listener that receives the activity and that string. isAvailable
 * reports the initialized flag, so callers rely on whatever sets it after init. trackAdRevenue is
 * a static entry point that does not check init state.
 */
package ads.levelplay

import strings.StringDecoder

import ad.show.AdLogger
import ad.show.ConfigNameLookup
import ad.show.ContextKeyResolver
import ad.show.SdkCore

import ad.display.AdLoader2
import ad.display.AdTracker

import analytics.EventTracker

import app.util.DeviceIdentity
import app.util.KeyValueStore

import android.app.Activity
import android.os.Bundle

import com.adjust.sdk.Adjust
import com.adjust.sdk.AdjustAdRevenue
import com.google.firebase.analytics.analytics
import com.google.firebase.Firebase
import com.ironsource.adqualitysdk.sdk.ISAdQualityConfig
import com.ironsource.adqualitysdk.sdk.IronSourceAdQuality
import com.unity3d.mediation.LevelPlay
import com.unity3d.mediation.LevelPlayInitRequest

import org.json.JSONObject

/**
 * Adapter for LevelPlay (IronSource) SDK
 */
internal object LevelPlayAdapter : AdTracker() {

    /**
     * Read by showAd and isAvailable; once true, showAd only records the label.
     */
    var initialized = false
    /**
     * Set before the quality SDK starts so repeat calls skip that step, while the LevelPlay init
     * further down still runs on each call until initialized is true.
     */
    var initializing = false
    var initAttempts = 0

    /**
     * The same params string becomes the ad label and is the app key passed to both the quality
     * SDK and the LevelPlay init request.
     */
    override fun showAd(activity: Activity, params: String) {
        adLabel = params
        if (!initialized) {
            if (!initializing) {
                initializing = true
                
                // Initialize Quality SDK first
                val qualityConfig = ISAdQualityConfig.Builder()
                    .setTestMode(false)
                    .addAdQualityInitListener(QualityInitCallback())
                    .build()

                IronSourceAdQuality.getInstance()
                    .initialize(activity, params, qualityConfig)
            }
            // When no device token exists, a newly generated unique ID becomes the LevelPlay user
            // ID.
            val identifier = DeviceIdentity.getDeviceToken()
            val request = LevelPlayInitRequest.Builder(params)
                .withUserId(identifier ?: DeviceIdentity.generateUniqueId())
                .build()
            
            // Metadata is applied only when the stored flag is true; a missing flag defaults to
            // false.
            if (KeyValueStore.getBoolean(StringDecoder.decode("", ""), false)) {
                LevelPlay.setMetaData(
                    StringDecoder.decode("", ""),
                    StringDecoder.decode("", "")
                )
            }
            // Each of the three network data calls passes a JSON object with a single key, and all
            // are applied before init is called.
            LevelPlay.setNetworkData(
                StringDecoder.decode("", ""),
                JSONObject().put(
                    StringDecoder.decode("", ""),
                    StringDecoder.decode("", "")
                )
            )

            LevelPlay.setNetworkData(
                StringDecoder.decode("", ""),
                JSONObject().put(
                    StringDecoder.decode("", ""),
                    StringDecoder.decode("", "")
                )
            )

            LevelPlay.setNetworkData(
                StringDecoder.decode("", ""),
                JSONObject().put(
                    StringDecoder.decode("", ""), 
                    StringDecoder.decode("", "")
                )
            )

            
            LevelPlay.setAdaptersDebug(false)
            LevelPlay.init(activity, request, SdkInitListenerAdapter(activity,params))
        }
    }

    override fun getInterstitialAd(): AdLoader2 {
        return InterstitialAdController()
    }
    override fun getBannerAd(): AdLoader2 {
        return NativeAdController()
    }

    override fun getNativeAd(): AdLoader2 {
        return LevelPlayRewardedAdapter()
    }
    override fun getVideoAd(): AdLoader2 {
        return BannerAdManager()
    }
    override fun getSplashAd(): AdLoader2? {
        return null
    }
    override fun isAvailable() = initialized

    @JvmStatic
    fun trackAdRevenue(
        adUnit: String,
        adNetwork: String,
        value: Double,
        format: String?,
        category: String,
        keyword: String,
    ) {
        AdLogger.logAdRevenue(adNetwork, ContextKeyResolver.resolveContextKey("", "", adUnit, "", ""), "", "", format)
        // Maps the format string to a numeric code; a null or unmatched format gives 0, and two
        // different strings both give 1.
        val adFormat = when (format) {
            StringDecoder.decode("", "") -> 3
            StringDecoder.decode("", "") -> 1
            StringDecoder.decode("", "") -> 2
            StringDecoder.decode("", "") -> 1
            StringDecoder.decode("", "") -> 6
            StringDecoder.decode("", "") -> 5
            else -> 0
        }

        // Per-format counter: the key is a prefix plus the code, so code 2 uses prefix plus "2"; a
        // missing entry reads as 0, so the first impression stores 1.
        val countKey = StringDecoder.decode("", "") + adFormat
        val count = KeyValueStore.getInt(countKey, 0) + 1
        KeyValueStore.putInt(StringDecoder.decode("", "") + adFormat,  count)

        // Builds one Adjust revenue record from the value, network, unit and, as placement, the
        // category argument.
        val adjustRevenue = AdjustAdRevenue(StringDecoder.decode("", ""))
        adjustRevenue.setRevenue(value, StringDecoder.decode("", ""))
        adjustRevenue.setAdRevenueNetwork(adNetwork)
        adjustRevenue.setAdRevenueUnit(adUnit)
        adjustRevenue.setAdRevenuePlacement(category)
        adjustRevenue.addCallbackParameter(StringDecoder.decode("", ""), keyword)

        val formatParamKey = StringDecoder.decode("", "")
        // This parameter carries the name looked up from the numeric code, not the raw format
        // string.
        adjustRevenue.addCallbackParameter(formatParamKey, ConfigNameLookup.getNameById(adFormat))

        adjustRevenue.addPartnerParameter(StringDecoder.decode("", ""), format)
        adjustRevenue.addPartnerParameter(StringDecoder.decode("", ""), adUnit)
        Adjust.trackAdRevenue(adjustRevenue)

        // The same bundle is logged under two event names below.
        val analytics = Firebase.analytics
        val params = Bundle().apply {
            putString(StringDecoder.decode("", ""), StringDecoder.decode("", ""))
            putString(StringDecoder.decode("", ""), adNetwork)
            putString(StringDecoder.decode("", ""), format)
            putString(StringDecoder.decode("", ""), adUnit)
            putString(StringDecoder.decode("", ""), StringDecoder.decode("", ""))
            putDouble(StringDecoder.decode("", ""), value)
        }

        analytics.logEvent(StringDecoder.decode("", ""), params)
        analytics.logEvent(StringDecoder.decode("", ""), params)
        // Revenue also goes to the inherited tracker and to the event reporter keyed by the format
        // code.
        trackValue(value)
        EventTracker.reportEvent(adFormat, value)

        // Add this revenue to the stored total
        val currentRevenue = KeyValueStore.double
        val revenueKey = KeyValueStore.doubleKey
        KeyValueStore.store?.encode(revenueKey, currentRevenue + value)

    }
}
