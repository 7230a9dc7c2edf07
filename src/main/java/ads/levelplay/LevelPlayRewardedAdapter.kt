package ads.levelplay

import strings.StringDecoder

import ad.display.AdEventTracker
import ad.display.AdState
import ad.display.RewardedAdBase

import ad.show.SdkCore

import app.util.EventLogger
import app.util.ThreadUtils

import com.unity3d.mediation.LevelPlay
import com.unity3d.mediation.impression.LevelPlayImpressionData
import com.unity3d.mediation.impression.LevelPlayImpressionDataListener
import com.unity3d.mediation.rewarded.LevelPlayRewardedAd
import com.evlaLin.mediation.sdk.enums.AdErrorCode

/**
 * Adapter implementation for LevelPlay Rewarded Ad
 */
internal class LevelPlayRewardedAdapter : RewardedAdBase() {

    var rewardedAd: LevelPlayRewardedAd? = null
    var auctionId: String? = null
    var impressionData: LevelPlayImpressionData? = null

    val impressionListener = LevelPlayImpressionDataListener { info ->
        if (info.getAuctionId() == this.auctionId) {
            impressionData = info
        }
    }
    
    override fun load(adUnitId: String, callback: AdEventTracker) {
        this.adUnitId = adUnitId
        this.callback = callback
        
        if (adUnitId.isEmpty()) {
            EventLogger.logError(EventLogger.TAG, StringDecoder.decode("", ""))
            return
        }
        
        if (adState == AdState.LOADING) {
            EventLogger.logDebug(EventLogger.TAG, StringDecoder.decode("", ""))
            return
        }
        
        clearPending()
        setState(AdState.LOADING)
        loadStartTime = System.currentTimeMillis()
        
        val activity = SdkCore.currentActivityRef.get()
        if (activity == null) {
            onLoadError()
            val error = AdErrorCode.fromCode(30000001)
            this.callback?.reportAdStep(error.message, error.code, 0)
            return
        }
        
        ThreadUtils.runOnMain {
            LevelPlay.removeImpressionDataListener(impressionListener)
            LevelPlay.addImpressionDataListener(impressionListener)
            rewardedAd = LevelPlayRewardedAd(adUnitId).apply {
                setListener(RewardedAdListener(this@LevelPlayRewardedAdapter))
            }
            rewardedAd?.loadAd()
            this.callback?.reportAdLoaded()
        }
    }
    
    override fun show(adLabel: String) {
        prepareShow(adLabel)
        
        if (isReady()) {
            val activity = SdkCore.currentActivityRef.get()
            if (activity != null) {
                rewardedAd?.showAd(activity)
            }
        } else {
            val error = AdErrorCode.fromCode(10000003)
            callback?.reportAdError(this.adLabel, error)
        }
    }
    
    override fun isReady(): Boolean {
        val ready = rewardedAd?.isAdReady() == true
        if (ready) setState(AdState.READY)
        return ready
    }

}
