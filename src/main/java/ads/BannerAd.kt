/*
 * Loads an adaptive anchored Google Mobile Ads banner and, once loaded, shows it in a full-width
 * FrameLayout pinned to the top or bottom of an activity's content view. The two-argument loadAd
 * starts a timeout, sets LOADING and builds an AdView wired to a BannerAdListener. That listener's
 * onAdLoaded sets loaded and calls bindAdId, which attaches the view. The one-argument loadAd
 * tears the banner down instead. Paid events go through onPaidEvent to revenue reporting, and the
 * listener reads and writes adView, loaded and floorPrice directly.
 */
package ads

import ad.core.AdReportTracker
import ad.core.AdState
import ad.revenue.AdEventTracker
import android.app.Activity
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import app.device.AppLogger
import app.device.ScreenUtils
import app.device.ViewRemover
import ad.callbacks.AdShowManager
import ad.callbacks.SdkCore
import ad.callbacks.StringAppender
import ad.callbacks.StringBuilderResolver
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdValue
import com.google.android.gms.ads.AdView
import com.evlaLin.mediation.sdk.enums.AdErrorCode
import com.evlaLin.mediation.sdk.enums.BannerPosition
import util.StringDecoder

/**
 * banner广告view管理类
 */
class BannerAd:ad.core.BannerAd() {
    /**
     * Replaced at the start of every load that finds an activity and nulled on teardown; isAdReady
     * requires it to be non-null.
     */
    var adView:AdView?=null
    var container:FrameLayout?=null
    var mediationAdapter:String=""
    /**
     * Set true only by BannerAdListener.onAdLoaded; reset to false at load start, on load failure
     * and on close.
     */
    var loaded:Boolean=false
    override fun loadAd(
        adUnit: String,
        callback: AdReportTracker?
    ) {
        // Stored before validation, so even a rejected empty unit replaces the previous callback.
        pendingAdId=adUnit
        listener=callback
        if (adUnit.isEmpty()){
            AppLogger.logErrorWithTag(AppLogger.tag,StringDecoder.decode("",""))
            return
        }
        // A second load while one is in flight is ignored, so only one AdView request runs at a
        // time.
        if (state==AdState.LOADING){
            AppLogger.logDebugWithTag(AppLogger.tag,StringDecoder.decode("",""))
            return
        }
        // The timer is cancelled by the listener's load or fail callback, or by the no-activity
        // branch below.
        startTimeout()
        setState(AdState.LOADING)
        loadTime=System.currentTimeMillis()
        val activity=SdkCore.currentActivityRef.get() as Activity?
        if (activity!=null){
            loaded=false
            adView=AdView(activity)
            adView?.adUnitId=adUnit
            // 360 is the width in dp; the SDK picks the height for the current orientation.
            adView?.setAdSize(AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(activity, 360))
            adView?.adListener=BannerAdListener(callback,this)
            adView?.setOnPaidEventListener{adValue->
                onPaidEvent(this,adUnit,adValue)
            }
            val adRequest=AdRequest.Builder().build()
            adView?.loadAd(adRequest)
            // Called right after the request is issued, not when a result arrives.
            callback?.trackAdState()
        }else{
            // Without an activity, nothing can host the AdView. The timeout is cancelled, state
            // returns to IDLE, and error 30000001 is reported with its message.
            timer?.cancel()
            setState(AdState.IDLE)
            val errorCode = AdErrorCode.fromCode(30000001)
            listener?.onAdStateChanged(errorCode.message,errorCode.code,0)
        }
    }
    override fun bindAdId(adUnit:String) {
        if (TextUtils.isEmpty(adUnit)){
            AppLogger.logErrorWithTag(AppLogger.tag,StringDecoder.decode("",""))
            return
        }
        // Only units that AdShowManager.bannerLoaded marks true are shown; a missing entry counts
        // as false.
        if (!(AdShowManager.bannerLoaded.getOrDefault(adUnit,false))){
            AppLogger.logErrorWithTag(AppLogger.tag,StringBuilderResolver.buildString("","",StringAppender.appendResolved("","",
                StringBuilder(),adUnit)))
            return
        }
        setAdUnit(adUnit)
        // The container is created once and reused: full width (-1), wrap-content height (-2),
        // hidden until a banner is attached.
        if (container==null){
            val activity= SdkCore.currentActivityRef.get() as Activity?
            if (activity!=null){
                val container=FrameLayout(activity)
                val layoutParam=FrameLayout.LayoutParams(-1,-2)
                layoutParam.gravity= Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL
                container.layoutParams=layoutParam
                container.visibility= View.GONE
                this.container=container
            }
        }
        val activity=SdkCore.currentActivityRef.get() as Activity?
        val bannerContainer=container
        // Error 10000003 covers a missing activity, a banner not yet loaded, or a container that
        // could not be created.
        if (activity==null||!isAdReady()||bannerContainer==null){
            listener?.onAdError(this.adUnit, AdErrorCode.fromCode(10000003))
            return
        }
        // The host activity is preferred as parent. The container is detached first because
        // Android refuses to add a view that already has a parent.
        val hostActivity=SdkCore.hostActivityRef.get() as Activity?
        if (hostActivity!=null){
            ViewRemover.removeFromParent(bannerContainer)
            hostActivity.findViewById<FrameLayout>(android.R.id.content).addView(bannerContainer)
        }else{
            ViewRemover.removeFromParent(bannerContainer)
            activity.findViewById<FrameLayout>(android.R.id.content)?.addView(bannerContainer)
        }
        // Clears the previously shown AdView so only the current one is inside the container.
        ViewRemover.removeAllViews(bannerContainer)
        val bannerParam=bannerContainer.layoutParams as FrameLayout.LayoutParams
        val screenHeight= ScreenUtils.getScreenHeight(activity)
        // Any position other than Bottom places the banner at the top.
        if (BannerPosition.Bottom==position){
            bannerParam.bottomMargin=0
            bannerParam.gravity=Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL
        }else{
            bannerParam.topMargin=0
            bannerParam.gravity=Gravity.TOP or Gravity.CENTER_HORIZONTAL
        }
        bannerContainer.layoutParams=bannerParam
        bannerContainer.visibility= View.VISIBLE
        bannerContainer.addView(adView)
    }

    override fun isAdReady(): Boolean {
        return (adView != null) && loaded
    }

    /**
     * Loads nothing despite its name: it empties and hides the container, detaches and destroys
     * the AdView, returns to IDLE and reports onAdFinished with false.
     */
    override fun loadAd(adUnit: String) {
        ViewRemover.removeAllViews(container)
        container?.visibility=View.GONE
        val parent=adView?.parent
        if (parent is ViewGroup){
            parent.removeView(adView)
        }
        adView?.destroy()
        // After this, isAdReady is false until a new load creates a view.
        adView=null
        setState(AdState.IDLE)
        listener?.onAdFinished(this.adUnit,false)
    }

    companion object {
        @JvmStatic
        fun onPaidEvent(
            ads: BannerAd,
            adUnit: String?,
            adValue: AdValue
        ) {
            // Converts micros to currency units, e.g. 1,500,000 becomes 1.5. The latest paid value
            // is kept in floorPrice and reused by the click and impression reports.
            ads.floorPrice = adValue.valueMicros / 1000000.0
            AppLogger.logDebugWithTag(AppLogger.tag,StringDecoder.decode("","")+ads.floorPrice)
            //触发广告收益上报
            AdRevenueReporter.logAdRevenue(adValue = adValue)
            // Response info comes from the current adView and is null if the view was already
            // destroyed.
            AdEventTracker.instance.reportAdValue(
                StringDecoder.decode("",""),
                adUnit,
                adValue,
                ads.adView?.responseInfo?.loadedAdapterResponseInfo,
                ads.adView?.responseInfo?.responseExtras
            )
        }
    }
}
