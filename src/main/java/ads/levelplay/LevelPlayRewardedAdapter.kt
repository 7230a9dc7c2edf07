/*
 * Loads rewarded ads through LevelPlay for the shared AdLoader2 flow. load checks the unit ID and
 * state, marks LOADING and records a timestamp. On the main thread it then registers the
 * impression listener and creates and loads a new LevelPlayRewardedAd whose listener points back
 * to this object. The impression listener keeps only impressions whose auction ID matches the
 * stored auctionId and reports them. isLoading also moves the state to READY when the SDK says the
 * ad is ready.
 */
package ads.levelplay

import strings.StringDecoder

import ad.display.AdEventTracker
import ad.display.AdState
import ad.display.AdLoader2

import ad.show.SdkCore

import app.util.EventLogger
import app.util.ThreadUtils

import ad.revenue.AdRevenueReporter
import com.unity3d.mediation.LevelPlay
import com.unity3d.mediation.impression.LevelPlayImpressionData
import com.unity3d.mediation.impression.LevelPlayImpressionDataListener
import com.unity3d.mediation.rewarded.LevelPlayRewardedAd
import com.evlaLin.mediation.sdk.enums.AdErrorCode

/**
 * Adapter implementation for LevelPlay Rewarded Ad
 */
class LevelPlayRewardedAdapter : AdLoader2() {

    var rewarded = false

    var rewardedAd: LevelPlayRewardedAd? = null
    var auctionId: String? = null
    var impressionData: LevelPlayImpressionData? = null

    /**
     * An impression is stored and reported only when its auction ID equals auctionId; others are
     * ignored.
     */
    val impressionListener = LevelPlayImpressionDataListener { info ->
        if (info.getAuctionId() == this.auctionId) {
            impressionData = info
            AdRevenueReporter.reportLevelPlayImpression(StringDecoder.decode("", ""), info)
        }
    }
    
    /**
     * The ID and callback are stored before validation, so even a rejected call replaces the
     * previous callback.
     */
    override fun load(adUnitId: String, callback: AdEventTracker?) {
        pendingAdId = adUnitId
        this.callback = callback
        
        if (adUnitId.isEmpty()) {
            EventLogger.logError(EventLogger.TAG, StringDecoder.decode("", ""))
            return
        }
        
        // A second load while LOADING returns without starting a new request.
        if (loadState == AdState.LOADING) {
            EventLogger.logDebug(EventLogger.TAG, StringDecoder.decode("", ""))
            return
        }
        
        loadInBackground()
        updateLoadState(AdState.LOADING)
        expireTime = System.currentTimeMillis()
        
        // Without a current activity the timer is cancelled, the state returns to IDLE and error
        // code 30000001 goes to the callback.
        val activity = SdkCore.currentActivityRef.get()
        if (activity == null) {
            cancelTimer()
            updateLoadState(AdState.IDLE)
            val error = AdErrorCode.fromCode(30000001)
            this.callback?.reportAdStep(error.message, error.code, 0)
            return
        }
        
        ThreadUtils.runOnMain {
            // Removing before adding keeps repeated loads from registering the listener twice.
            LevelPlay.removeImpressionDataListener(impressionListener)
            LevelPlay.addImpressionDataListener(impressionListener)
            rewardedAd = LevelPlayRewardedAd(adUnitId).apply {
                setListener(RewardedAdListener(this@LevelPlayRewardedAdapter))
            }
            rewardedAd?.loadAd()
            this.callback?.reportAdRequest()
        }
    }
    
    override fun onLoadFailed(adLabel: String) {
        updateErrorMessage(adLabel)
        
        if (isLoading()) {
            val activity = SdkCore.currentActivityRef.get()
            if (activity != null) {
                rewardedAd?.showAd(activity)
            }
        } else {
            val error = AdErrorCode.fromCode(10000003)
            callback?.reportAdError(errorMessage, error)
        }
    }
    
    /**
     * Also has a side effect: a ready ad sets the state to READY.
     */
    override fun isLoading(): Boolean {
        val ready = rewardedAd?.isAdReady() == true
        if (ready) updateLoadState(AdState.READY)
        return ready
    }

}
