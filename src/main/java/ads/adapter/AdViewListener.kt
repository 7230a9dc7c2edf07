/*
 * Relays MAX banner events to the BannerAd that owns this listener. A load stores the revenue as
 * ecpm, reports the network name and shows the banner in the given activity. A load failure
 * reports the error and hides the container. Clicks and display failures go to the banner's
 * callback, and expand, collapse, display and hide events are ignored.
 */
package ads.adapter

import android.app.Activity
import android.view.View
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdViewAdListener
import com.applovin.mediation.MaxError
import com.evlaLin.mediation.sdk.enums.AdErrorCode
import strings.StringDecoder

class AdViewListener(val bannerAd: BannerAd, val activity: Activity) :
    MaxAdViewAdListener {

    override fun onAdExpanded(maxAd: MaxAd) {
    }

    override fun onAdCollapsed(maxAd: MaxAd) {
    }

    override fun onAdLoaded(maxAd: MaxAd) {
        var revenue = maxAd.revenue
        // Revenue of exactly 0.0 from the network matching the decoded name is stored as 0.001
        // instead.
        if (StringDecoder.decode(
                "",
                ""
            ) == maxAd.networkName && 0.0 == revenue
        ) {
            revenue = 0.001
        }
        bannerAd.ecpm = revenue
        bannerAd.callback?.reportAdLoaded(maxAd.networkName, 0)
        // Show runs only after ecpm is set and the load is reported, and it can still decline to
        // attach the view.
        BannerAd.show(bannerAd, activity)
    }

    override fun onAdLoadFailed(s: String?, maxError: MaxError) {
        bannerAd.callback?.reportAdStep(maxError.message, maxError.code, 0)
        // INVISIBLE keeps the container's layout space, unlike the GONE that BannerAd uses.
        bannerAd.container?.visibility = View.INVISIBLE
    }

    override fun onAdDisplayed(maxAd: MaxAd) {
    }

    override fun onAdHidden(maxAd: MaxAd) {
    }

    override fun onAdClicked(maxAd: MaxAd) {
        bannerAd.callback?.reportImpression(
            bannerAd.errorMessage,
            maxAd.networkName,
            bannerAd.bidPrice
        )
    }

    override fun onAdDisplayFailed(ad: MaxAd, error: MaxError) {
        // Display failures are wrapped in code 10000001, with the MAX code and message appended to
        // decoded text.
        bannerAd.callback?.reportAdError(
            bannerAd.errorMessage, AdErrorCode.create(
                10000001,
                StringDecoder.decode(
                        "",
                        ""
                    ) + error.code + StringDecoder.decode(
                        "",
                        ""
                    ) + error.message + ""
            )
        )
    }
}
