/*
 * Banner ad that wraps an AdView in a FrameLayout added to the current activity's content view.
 * load() builds a fresh AdView with an anchored adaptive size, attaches BannerAdListener and a
 * paid-event hook, and sends the request; the listener then sets isLoaded and the inherited load
 * state. onLoadFailed() is where a loaded AdView is moved into the container and shown, and
 * loadBanner() hides the container, destroys the AdView and returns to IDLE. pendingAdId,
 * callback, bidPrice, errorMessage and expireTime come from the base class and are shared with the
 * listener.
 */
package app.ads

import ad.display.AdEventTracker
import ad.display.AdState
import ad.show.InterstitialManager
import ad.show.MessageFormatter
import ad.show.SdkCore
import ad.show.StringAppender
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import strings.StringDecoder
import app.device.AppLogger
import app.util.ScreenUtil
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdValue
import com.google.android.gms.ads.AdView
import com.unity3d.ads.core.extensions.removeViewFromParent
import com.evlaLin.mediation.sdk.enums.AdErrorCode
import com.evlaLin.mediation.sdk.enums.BannerPosition

class BannerAd : ad.display.BannerAd() {
    /**
     * Set to true only by the listener's onAdLoaded, and back to false on a new load, a load
     * failure or a close.
     */
    var isLoaded = false
    var adView: AdView? = null
    var mediationAdapter: String = ""
    var container: FrameLayout? = null

    /**
     * Runs at construction: with no current activity the container stays null, and onLoadFailed
     * later takes its error branch instead of showing.
     */
    init {
        val ctx = SdkCore.application
        val activity = SdkCore.currentActivityRef.get()
        if (activity != null) {
            container = FrameLayout(activity)
            val contentView = activity.findViewById<FrameLayout>(android.R.id.content)
            // -1 and -2 are MATCH_PARENT width and WRAP_CONTENT height.
            val params = FrameLayout.LayoutParams(-1, -2)
            params.gravity = Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL
            container!!.layoutParams = params
            // Kept hidden until onLoadFailed makes it visible.
            container!!.visibility = View.GONE
            contentView?.addView(container)
        }
    }

    /**
     * True only when an AdView exists and onAdLoaded has set isLoaded; onLoadFailed uses this to
     * decide whether to show the banner.
     */
    override fun isLoading(): Boolean {
        return adView != null && isLoaded
    }

    override fun load(adId: String, callback: AdEventTracker?) {
        // pendingAdId and callback are stored before the checks, so even a call rejected below
        // replaces the previous ones.
        pendingAdId = adId
        this.callback = callback
        if (adId.isEmpty()) {
            AppLogger.logError(AppLogger.TAG, StringDecoder.decode("", ""))
            return
        }
        // A second load while LOADING is ignored, and the earlier request and its listener stay in
        // place.
        if (loadState == AdState.LOADING) {
            AppLogger.logDebug(AppLogger.TAG, StringDecoder.decode("", ""))
            return
        }
        loadInBackground()
        updateLoadState(AdState.LOADING)
        // expireTime is stamped with the request time here and again by the listener on load or
        // failure.
        expireTime = System.currentTimeMillis()
        val activity = SdkCore.currentActivityRef.get()
        if (activity != null) {
            isLoaded = false
            adView = AdView(activity)
            adView!!.adUnitId = adId
            // Anchored adaptive size for a 360dp width in the current orientation.
            val adSize = AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(activity, 360)
            adView!!.setAdSize(adSize)
            adView!!.adListener = BannerAdListener(callback, this)
            adView!!.setOnPaidEventListener { adValue -> recordPaidValue(this, adValue) }
            val adRequest = AdRequest.Builder().build()
            adView!!.loadAd(adRequest)
            if (callback != null) {
                callback.reportAdRequest()
            }
        } else {
            // With no activity the request is abandoned: timer cancelled, state back to IDLE, and
            // the looked-up error's message and code passed to reportAdStep with 0.
            cancelTimer()
            updateLoadState(AdState.IDLE)
            val error = AdErrorCode.fromCode(30000001)
            if (callback != null) {
                callback.reportAdStep(error.message, error.code, 0)
            }
        }
    }

    override fun onLoadFailed(adId: String) {
        if (TextUtils.isEmpty(adId)) {
            AppLogger.logError(AppLogger.TAG, StringDecoder.decode("", ""))
            return
        }
        // Only ids marked visible in InterstitialManager.bannerVisible are displayed; an id
        // missing from the map defaults to false.
        val visible = InterstitialManager.bannerVisible.getOrDefault(adId, false)
        if (!visible) {
            AppLogger.logError(AppLogger.TAG,
                MessageFormatter.format("", "", StringAppender.append("", "", StringBuilder(), adId)))
            return
        }
        updateErrorMessage(adId)
        val activity = SdkCore.currentActivityRef.get()
        // Displays only when an activity exists, the banner is loaded and a container was built;
        // otherwise the error is reported through the callback.
        if (activity != null && isLoading() && container != null) {
            // The container is moved to lastActivityRef's content view when that is set, else to
            // the current activity's; it is detached first because a view can have only one
            // parent.
            val lastActivity = SdkCore.lastActivityRef.get()
            if (lastActivity != null) {
                container!!.removeViewFromParent()
                lastActivity.findViewById<FrameLayout>(android.R.id.content).addView(container)
            } else {
                container!!.removeViewFromParent()
                val contentView = activity.findViewById<FrameLayout>(android.R.id.content)
                contentView?.addView(container)
            }
            // Removing all children also detaches adView if it was shown here before, so addView
            // below does not fail on an existing parent.
            container!!.removeAllViews()
            val params = container!!.layoutParams as FrameLayout.LayoutParams
            val screenHeight = ScreenUtil.getScreenHeight(activity)
            val positionValue = y
            // Bottom gets bottom gravity with zero bottom margin; any other position goes to the
            // top with zero top margin.
            if (BannerPosition.Bottom == positionValue) {
                params.bottomMargin = 0
                params.gravity = Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL
            } else {
                params.topMargin = 0
                params.gravity = Gravity.TOP or Gravity.CENTER_HORIZONTAL
            }
            container!!.layoutParams = params
            container!!.visibility = View.VISIBLE
            container!!.addView(adView)
        } else {
            val error = AdErrorCode.fromCode(10000003)
            if (callback != null) {
                callback!!.reportAdError(this.errorMessage, error)
            }
        }
    }

    /**
     * Tear-down: hides and empties the container, detaches and destroys the AdView, resets to IDLE
     * and reports a close with false.
     */
    override fun loadBanner(adId: String) {
        if (container != null) {
            container!!.removeAllViews()
            container!!.visibility = View.GONE
        }
        if (adView != null) {
            val parent = adView!!.parent
            if (parent is ViewGroup) {
                parent.removeView(adView)
            }
            adView!!.destroy()
        }
        // With adView null, isLoading() reads false and the next load builds a new view.
        adView = null
        updateLoadState(AdState.IDLE)
        if (callback != null) {
            callback!!.reportAdClosed(this.errorMessage, false)
        }
    }

    companion object {
        fun recordPaidValue(banner: BannerAd, adValue: AdValue) {
            // valueMicros is in millionths of the currency unit, so 2500 micros becomes 0.0025.
            val bidPrice = adValue.valueMicros.toDouble() / 1_000_000
            banner.bidPrice = bidPrice
            AppLogger.logDebug(AppLogger.TAG, StringDecoder.decode("", "") + bidPrice)
            AdRevenueReporter.logAdValue(adValue)
            // Passes the current response's adapter info and extras; a null pendingAdId is sent as
            // an empty string.
            ad.revenue.AdRevenueReporter.reportAdValue(StringDecoder.decode("", ""), banner.pendingAdId ?: "", adValue,
                banner.adView?.responseInfo?.loadedAdapterResponseInfo, banner.adView?.responseInfo?.responseExtras)
        }
    }
}
