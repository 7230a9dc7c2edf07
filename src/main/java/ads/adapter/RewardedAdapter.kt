package ads.adapter

import ad.display.AdEventTracker
import ad.display.AdState
import ad.display.RewardedAdBase
import ad.show.SdkCore
import strings.StringDecoder
import app.device.AppLogger
import app.util.ThreadUtils
import com.applovin.mediation.MaxAd
import com.applovin.mediation.ads.MaxRewardedAd
import com.evlaLin.mediation.sdk.enums.AdErrorCode

class RewardedAdapter : RewardedAdBase() {

    var rewardedAd: MaxRewardedAd? = null

    override fun load(adUnitId: String, callback: AdEventTracker?) {
        this.adUnitId = adUnitId
        this.callback = callback

        if (state == AdState.LOADING) {
            AppLogger.logDebug(AppLogger.TAG, StringDecoder.decode("", ""))
            return
        }

        beginLoad()
        updateState(AdState.LOADING)
        loadStartTime = System.currentTimeMillis()

        var host = SdkCore.currentActivityRef.get()
        if (host == null) {
            cleanup()
            updateState(AdState.FAILED)
            val error = AdErrorCode.fromCode(30000001)
            this.callback?.reportAdStep(error.message, error.code, 0)
        } else {
            rewardedAd = MaxRewardedAd.getInstance(this.adUnitId)
            rewardedAd?.setListener(RewardedAdEventListener(this))
            rewardedAd?.setRevenueListener { ad -> onRevenuePaid(this, ad) }
            ThreadUtils.runOnMain { requestAd(this) }
        }
    }

    override fun isReady(): Boolean {
        return rewardedAd?.isReady == true
    }

    override fun show(adUnitId: String) {
        onShowRequested(adUnitId)
        if (isReady()) {
            rewardedAd?.showAd(SdkCore.currentActivityRef.get())
        } else {
            callback?.reportAdError(errorMessage, AdErrorCode.fromCode(10000003))
        }
    }

    companion object {
        @JvmStatic
        fun requestAd(adapter: RewardedAdapter) {
            adapter.rewardedAd?.loadAd()
            adapter.callback?.reportAdRequest()
        }

        @JvmStatic
        fun onRevenuePaid(adapter: RewardedAdapter, ad: MaxAd) {
            adapter.currentBidPrice = ad.revenue
            AdFailMessage.reportRevenue(ad)
        }
    }
}
