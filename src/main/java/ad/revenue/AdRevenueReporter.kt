/*
 * Forwards ad impression revenue from AppLovin MAX, LevelPlay and AdValue-based sources to the
 * TikTok Business SDK as a TTAdRevenueEvent. Each report method reads the shared enabled flag
 * first; while it is false, the method logs a debug line and returns without sending. Otherwise
 * the method copies fields from the ad object into a JSONObject and calls
 * TikTokBusinessSdk.trackTTEvent with it. A JSONException stops the remaining puts but is
 * swallowed, so an event with the entries added so far is still sent.
 */
package ad.revenue

import ad.show.SdkCore
import app.device.AppLogger
import android.app.Application
import android.os.Bundle
import com.applovin.mediation.MaxAd
import com.applovin.sdk.AppLovinSdk
import com.google.android.gms.ads.AdValue
import com.google.android.gms.ads.AdapterResponseInfo
import com.tiktok.TikTokBusinessSdk
import com.tiktok.appevents.base.TTAdRevenueEvent
import com.unity3d.mediation.impression.LevelPlayImpressionData
import org.json.JSONException
import org.json.JSONObject
import strings.StringDecoder

// ============================================
// AdRevenueReporter — 광고 수익 추적
// ============================================
//
// TikTok SDK의 TTAdRevenueEvent를 통해 광고 수익을 보고합니다.
// ============================================

object AdRevenueReporter {

    @JvmField
    var enabled = false

    init {
        // 디코딩 결과는 저장하지 않음
        StringDecoder.decode("", "")
        StringDecoder.decode("", "")
        StringDecoder.decode("", "")
        StringDecoder.decode("", "")
        StringDecoder.decode("", "")
    }

    /**
     * AppLovin MAX 광고 수익 보고
     */
    @JvmStatic
    fun reportMaxAd(origin: String, ad: MaxAd) {
        // When reporting is disabled, this logs and returns before anything is read from the ad or
        // sent.
        if (!enabled) {
            AppLogger.logDebugWithTag(AppLogger.tag, StringDecoder.decode("", ""))
            return
        }

        val revenue = ad.revenue
        val application: Application? = SdkCore.application
        // The country code comes from the AppLovin SDK configuration for
        // SdkCore.requireApplication(), not from the MaxAd.
        val countryCode = AppLovinSdk.getInstance(SdkCore.requireApplication()).configuration.countryCode
        val networkName = ad.networkName
        val adUnitId = ad.adUnitId
        val adFormat = ad.format.toString()
        val placement = ad.placement
        val networkPlacement = ad.networkPlacement

        // Android's put(String, double) throws JSONException for NaN or infinite values. If
        // revenue is NaN, the first put throws, the catch skips every later key, and an empty
        // object is sent.
        val params = JSONObject().apply {
            try {
                put(StringDecoder.decode("", ""), revenue)
                put(StringDecoder.decode("", ""), countryCode)
                put(StringDecoder.decode("", ""), networkName)
                put(StringDecoder.decode("", ""), adUnitId)
                put(StringDecoder.decode("", ""), adFormat)
                put(StringDecoder.decode("", ""), placement)
                put(StringDecoder.decode("", ""), networkPlacement)
                // Both the key and the value of this entry come from StringDecoder rather than
                // from the ad.
                put(StringDecoder.decode("", ""), StringDecoder.decode("", ""))
                put(StringDecoder.decode("", ""), origin)
            } catch (e: JSONException) {
                // 무시
            }
        }
        TikTokBusinessSdk.trackTTEvent(TTAdRevenueEvent.newBuilder(params).build())
    }

    /**
     * LevelPlay 광고 수익 보고
     */
    @JvmStatic
    fun reportLevelPlayImpression(origin: String, impressionData: LevelPlayImpressionData) {
        if (!enabled) {
            AppLogger.logDebugWithTag(AppLogger.tag, StringDecoder.decode("", ""))
            return
        }

        val auctionId = impressionData.auctionId
        val mediationAdUnitId = impressionData.mediationAdUnitId
        val adNetwork = impressionData.adNetwork
        val instanceName = impressionData.instanceName
        val instanceId = impressionData.instanceId
        val country = impressionData.country
        val placement = impressionData.placement
        // Revenue is nullable here, so it goes through put(String, Object). On Android that call
        // removes the key for a null value instead of storing it, so a null revenue leaves no
        // revenue entry.
        val revenue: Double? = impressionData.revenue
        val precision = impressionData.precision
        val ab = impressionData.ab
        val segmentName = impressionData.segmentName
        val encryptedCPM = impressionData.encryptedCPM

        val params = JSONObject().apply {
            try {
                put(StringDecoder.decode("", ""), auctionId)
                put(StringDecoder.decode("", ""), mediationAdUnitId)
                put(StringDecoder.decode("", ""), adNetwork)
                put(StringDecoder.decode("", ""), instanceName)
                put(StringDecoder.decode("", ""), instanceId)
                put(StringDecoder.decode("", ""), country)
                put(StringDecoder.decode("", ""), placement)
                put(StringDecoder.decode("", ""), revenue)
                put(StringDecoder.decode("", ""), precision)
                put(StringDecoder.decode("", ""), ab)
                put(StringDecoder.decode("", ""), segmentName)
                put(StringDecoder.decode("", ""), encryptedCPM)
                put(StringDecoder.decode("", ""), StringDecoder.decode("", ""))
                put(StringDecoder.decode("", ""), origin)
                put(StringDecoder.decode("", ""), origin)
            } catch (e: JSONException) {
                // 무시
            }
        }
        // Of the three report methods, only this one logs on the success path, just before
        // sending.
        AppLogger.logDebugWithTag(AppLogger.tag, StringDecoder.decode("", ""))
        TikTokBusinessSdk.trackTTEvent(TTAdRevenueEvent.newBuilder(params).build())
    }

    /**
     * 일반 AdValue 수익 보고 (AdMob 등)
     */
    @JvmStatic
    fun reportAdValue(
        origin: String,
        adFormat: String,
        adValue: AdValue,
        responseInfo: AdapterResponseInfo?,
        extras: Bundle?
    ) {
        if (!enabled) {
            AppLogger.logDebugWithTag(AppLogger.tag, StringDecoder.decode("", ""))
            return
        }

        val params = JSONObject()
        // The value is in micro-units of the currency and is sent unconverted. For example, 1500
        // micros is 0.0015 currency units but is reported as 1500.
        val revenue = adValue.valueMicros
        val currency = adValue.currencyCode
        val precision = adValue.precisionType

        // 기본값 설정
        var adSourceName = ""
        var adSourceId = ""
        var adSourceInstanceName = ""
        var adSourceInstanceId = ""

        if (responseInfo != null) {
            adSourceName = responseInfo.adSourceName
            adSourceId = responseInfo.adSourceId
            adSourceInstanceName = responseInfo.adSourceInstanceName
            adSourceInstanceId = responseInfo.adSourceInstanceId
        }

        // With null extras, these empty strings are sent. With non-null extras, getString returns
        // null for a missing key, and putting null removes the entry, so that key is absent from
        // the event.
        var metaPlacement: String? = ""
        var mediationSdk: String? = ""
        var mediationPlacement: String? = ""

        if (extras != null) {
            metaPlacement = extras.getString(StringDecoder.decode("", ""))
            mediationSdk = extras.getString(StringDecoder.decode("", ""))
            mediationPlacement = extras.getString(StringDecoder.decode("", ""))
        }

        // One try block covers every put, so an exception on any entry skips all the entries after
        // it.
        try {
            params.put(StringDecoder.decode("", ""), revenue)
            params.put(StringDecoder.decode("", ""), currency)
            params.put(StringDecoder.decode("", ""), precision)
            params.put(StringDecoder.decode("", ""), adFormat)
            params.put(StringDecoder.decode("", ""), adSourceName)
            params.put(StringDecoder.decode("", ""), adSourceId)
            params.put(StringDecoder.decode("", ""), adSourceInstanceName)
            params.put(StringDecoder.decode("", ""), adSourceInstanceId)
            params.put(StringDecoder.decode("", ""), metaPlacement)
            params.put(StringDecoder.decode("", ""), mediationSdk)
            params.put(StringDecoder.decode("", ""), mediationPlacement)
            params.put(StringDecoder.decode("", ""), StringDecoder.decode("", ""))
            params.put(StringDecoder.decode("", ""), origin)
            params.put(StringDecoder.decode("", ""), origin)
        } catch (e: JSONException) {
            // 무시
        }
        // The event is built and sent even if the try block above stopped partway.
        TikTokBusinessSdk.trackTTEvent(TTAdRevenueEvent.newBuilder(params).build())
    }
}
