/*
 * Receives MAX banner callbacks for one BannerAdManager and writes results back to it. A load
 * stores the eCPM, notifies the manager's listener and then calls BannerAdManager.show. Load and
 * display failures go to the listener, and a load failure also hides the container. Display, hide,
 * expand and collapse callbacks do nothing.
 */
package ads2

import android.app.Activity
import android.view.View
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdViewAdListener
import com.applovin.mediation.MaxError
import com.evlaLin.mediation.sdk.enums.AdErrorCode
import strings.StringDecoder

/**
 * 处理底层广告 SDK (MAX) 横幅相关的回调。
 */
class BannerAdListener(val banner: BannerAdManager, val activity: Activity) : MaxAdViewAdListener {
    override fun onAdLoaded(ad: MaxAd) {
        val revenue = ad.revenue
        // 指定广告网络返回的收益为 0 时按 0.001 记录
        banner.ecpm = if (StringDecoder.decode("", "") == ad.networkName && 0.0 == revenue) {
            0.001
        } else {
            revenue
        }

        banner.listener?.onAdLoaded(ad.networkName, 0)
        BannerAdManager.show(banner, activity)
    }

    override fun onAdDisplayFailed(ad: MaxAd, error: MaxError) {
        banner.listener?.trackAdErrorEvent(
            banner.adUnit,
            AdErrorCode.create(10000001, StringDecoder.decode("", "") + error.code + StringDecoder.decode("", "") + error.message + ""))
    }

    override fun onAdClicked(ad: MaxAd) {
        // Clicks report banner.revenue, which the revenue callback sets, not the eCPM stored on
        // load.
        banner.listener?.onAdClicked(banner.adUnit, ad.networkName, banner.revenue)
    }

    override fun onAdLoadFailed(adUnitId: String, error: MaxError) {
        banner.listener?.onAdLoadFailed(error.message, error.code, 0)
        // INVISIBLE hides the banner but keeps its layout space.
        banner.container?.visibility = View.INVISIBLE
    }

    override fun onAdDisplayed(ad: MaxAd) {
    }

    override fun onAdHidden(ad: MaxAd) {
    }

    override fun onAdExpanded(ad: MaxAd) {
    }

    override fun onAdCollapsed(ad: MaxAd) {
    }
}
