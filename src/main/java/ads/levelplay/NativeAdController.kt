/*
 * Loads LevelPlay native ads and shows them in a bottom-anchored FrameLayout that stays hidden
 * until an ad is displayed. The constructor builds that container on the current activity and
 * registers for process lifecycle events, so refresh pauses and resumes with the app. load defers
 * the very first request by 5 seconds; later calls pass a LOADING guard and build a fresh SDK ad
 * whose listener receives this controller. onLoadFailed is the display step: it inflates the
 * native layout, fills it from loadedAd, attaches the container to an activity and moves loadedAd
 * into shownAd. loadNative tears the shown ad down and reports the close.
 */
package ads.levelplay

import strings.StringDecoder
import ad.display.AdEventTracker
import ad.display.AdState
import ad.display.NativeAd2
import ad.show.InterstitialManager
import ad.show.MessageFormatter
import strings.StringDecoder.Builder as MessageFormatter2
import ad.show.SdkCore
import strings.StringDecoder as StringAppender
import app.device.AppLogger
import app.util.ThreadUtils
import android.app.Activity
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ProcessLifecycleOwner
import com.ironsource.mediationsdk.ads.nativead.LevelPlayMediaView
import com.ironsource.mediationsdk.ads.nativead.LevelPlayNativeAd
import com.ironsource.mediationsdk.ads.nativead.NativeAdLayout
import com.unity3d.ads.core.extensions.removeViewFromParent
import ad.revenue.AdRevenueReporter
import com.unity3d.mediation.LevelPlay
import com.unity3d.mediation.impression.LevelPlayImpressionData
import com.unity3d.mediation.impression.LevelPlayImpressionDataListener
import com.evlaLin.mediation.R
import com.evlaLin.mediation.sdk.enums.AdErrorCode
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * LevelPlay 原生广告控制器
 */
class NativeAdController : NativeAd2(), DefaultLifecycleObserver {

    /**
     * shownAd is the ad bound to the visible layout, and loadedAd is a ready ad waiting to be
     * shown. A successful show moves loadedAd into shownAd and clears loadedAd.
     */
    var shownAd: LevelPlayNativeAd? = null
    var loadedAd: LevelPlayNativeAd? = null
    var impressionData: LevelPlayImpressionData? = null
    var auctionId: String? = null
    val impressionListener = LevelPlayImpressionDataListener { data ->
        if (data.auctionId == auctionId) {
            impressionData = data
            AdRevenueReporter.reportLevelPlayImpression(StringDecoder.decode("", ""), data)
        }
    }
    /**
     * Cleared on the first load call before the delayed retry runs, so that retry takes the normal
     * path.
     */
    var firstRequest = true

    init {
        // With no activity at construction, container stays null; the show step then skips display
        // and reports error 10000003.
        val currentActivity = SdkCore.currentActivityRef.get()
        if (currentActivity != null) {
            container = FrameLayout(currentActivity)
            val parent1 = currentActivity.findViewById<FrameLayout>(android.R.id.content)
            val params = FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
            // Full width and wrap-content height, pinned to the bottom centre; GONE until a show
            // makes it visible.
            params.gravity = Gravity.CENTER_HORIZONTAL or Gravity.BOTTOM
            container!!.layoutParams = params
            container!!.visibility = View.GONE
            parent1?.addView(container)
        }
        // 在主线程注册生命周期监听
        CoroutineScope(Dispatchers.Main).launch {
            // LifecycleRegistry rejects observers added off the main thread, and the constructor
            // itself may run on any thread.
            ProcessLifecycleOwner.get().lifecycle.addObserver(this@NativeAdController)
        }
    }

    override fun load(adId: String, callback: AdEventTracker?) {
        // Set on every call.
        timeoutMillis = 30000L
        pendingAdId = adId
        this.callback = callback
        // Trace: the first call sets firstRequest false and posts retryLoad. A second call within
        // those 5 seconds finds the state not LOADING and starts at once. The delayed retry then
        // hits the LOADING guard and is dropped.
        if (firstRequest) {
            firstRequest = false
            // 首次请求延后 5 秒执行
            ThreadUtils.mainHandler.postDelayed({ retryLoad() }, 5000L)
        } else {
            if (loadState === AdState.LOADING) {
                AppLogger.logDebug(AppLogger.TAG, StringDecoder.decode("", ""))
                return
            }
            // Refresh stops before the new request. expireTime records when the request began.
            stopRefresh()
            loadInBackground()
            loadState = AdState.LOADING
            expireTime = System.currentTimeMillis()
            ThreadUtils.runOnMain { loadLevelPlayNative(adId, callback) }
        }
    }

    override fun retryLoad() {
        if (pendingAdId != null) {
            load(pendingAdId!!, callback)
        }
    }

    /**
     * Clears and hides the container, stops refresh, destroys shownAd and returns to IDLE. It then
     * reports a close with errorMessage, which holds the id last passed to the show step.
     */
    override fun loadNative(adId: String) {
        if (container != null) {
            container!!.removeAllViews()
        }
        if (container != null) {
            container!!.visibility = View.GONE
        }
        stopRefresh()
        if (shownAd != null) {
            shownAd!!.destroyAd()
        }
        shownAd = null
        loadState = AdState.IDLE
        if (callback != null) {
            callback!!.reportAdClosed(errorMessage, false)
        }
    }

    /**
     * Process-level callbacks, so refresh pauses when the whole app goes to the background, not a
     * single activity.
     */
    override fun onPause(owner: LifecycleOwner) {
        pauseRefresh()
    }

    override fun onResume(owner: LifecycleOwner) {
        super.onResume(owner)
        resumeRefresh()
    }

    /**
     * Empty ids are logged and ignored without reaching callback.
     */
    override fun onLoadFailed(adId: String) {
        if (TextUtils.isEmpty(adId)) {
            AppLogger.logError(AppLogger.TAG, StringDecoder.decode("", ""))
            return
        }
        // Only ids currently flagged true in InterstitialManager.interstitialLoading may be shown;
        // an absent id counts as false and is only logged.
        if (!InterstitialManager.interstitialLoading.getOrDefault(adId, false)!!) {
            AppLogger.logError(
                AppLogger.TAG,
                MessageFormatter.format("", "", MessageFormatter2.append("", "", StringBuilder(), adId))
            )
            return
        }
        // Kept so loadNative can later report which id was closed.
        errorMessage = adId
        if (isLoading()) {
            val adContainer = container
            if (adContainer != null) {
                var activity: Activity? = null
                // The container must leave its old parent first, since addView throws for a view
                // that already has one.
                adContainer.removeViewFromParent()
                // One decoded id goes into the fl_ad_view slot of the pending activity. Every
                // other id goes onto the content root of the last activity, or of the current one
                // when that reference is empty.
                if (errorMessage == StringDecoder.decode("", "")) {
                    activity = SdkCore.pendingActivityRef.get()
                    if (activity != null) {
                        val parent = activity.findViewById<FrameLayout>(R.id.fl_ad_view)
                        parent?.addView(container)
                    }
                } else {
                    activity = SdkCore.lastActivityRef.get()
                    if (activity != null) {
                        val parent = activity.findViewById<FrameLayout>(android.R.id.content)
                        parent?.addView(container)
                    } else {
                        activity = SdkCore.currentActivityRef.get()
                        if (activity != null) {
                            val parent = activity.findViewById<FrameLayout>(android.R.id.content)
                            parent?.addView(container)
                        }
                    }
                }
                // With no activity the container stays detached, loadedAd stays pending, and
                // nothing is reported.
                if (activity == null) return
                val layoutInflater =
                    ContextCompat.getSystemService(activity, LayoutInflater::class.java)
                // Inflated without a parent; its layout params come from the container it is added
                // to later.
                val adView = layoutInflater?.inflate(R.layout.wsdk_layout_native, null)
                val adView1 = adView as NativeAdLayout
                val titleView = adView1.findViewById<TextView>(R.id.ad_title)
                val advertiserView = adView1.findViewById<TextView>(R.id.ad_advertiser)
                val bodyView = adView1.findViewById<TextView>(R.id.ad_body)
                val iconView = adView1.findViewById<ImageView>(R.id.ad_app_icon)
                val mediaView = adView1.findViewById<LevelPlayMediaView>(R.id.ad_media)
                val ctaBtn = adView1.findViewById<TextView>(R.id.ad_call_to_action)
                val closeView = adView1.findViewById<ImageView>(R.id.iv_ad_close)
                // An id equal to the decoded constant gets no close button; for any other id,
                // tapping close calls InterstitialManager.cancelLoad for that id.
                if (StringDecoder.decode("", "") == adId) {
                    closeView.visibility = View.GONE
                } else {
                    closeView.visibility = View.VISIBLE
                    closeView.setOnClickListener {
                        InterstitialManager.cancelLoad(adId)
                    }
                }
                // Missing fields fall back to empty text; empty advertiser and body views are
                // hidden so the layout collapses around them.
                titleView.setText(if (loadedAd != null) loadedAd!!.title else "")
                bodyView.setText(if (loadedAd != null) loadedAd!!.body else "")
                advertiserView.setText(if (loadedAd != null && loadedAd!!.advertiser != null) loadedAd!!.advertiser else "")
                if (TextUtils.isEmpty(if (loadedAd != null) loadedAd!!.advertiser else "")) {
                    advertiserView.visibility = View.GONE
                } else {
                    advertiserView.visibility = View.VISIBLE
                }
                if (TextUtils.isEmpty(if (loadedAd != null) loadedAd!!.body else "")) {
                    bodyView.visibility = View.GONE
                } else {
                    bodyView.visibility = View.VISIBLE
                }
                // Falls back to a decoded default label when the ad has no call to action.
                val ctaText: String = loadedAd?.callToAction ?: StringDecoder.decode("", "")
                ctaBtn.text = ctaText
                // The icon shows only when loadedAd has an icon carrying a drawable; otherwise its
                // space is removed.
                if (loadedAd != null && loadedAd!!.icon != null) {
                    if (loadedAd!!.icon!!.drawable != null) {
                        iconView.setImageDrawable(loadedAd!!.icon!!.drawable)
                        iconView.visibility = View.VISIBLE
                    } else {
                        iconView.visibility = View.GONE
                    }
                } else {
                    iconView.visibility = View.GONE
                }
                // The subviews are handed to NativeAdLayout before registerNativeAdViews binds the
                // ad to them.
                adView1.setTitleView(titleView)
                adView1.setIconView(iconView)
                adView1.setMediaView(mediaView)
                adView1.setCallToActionView(ctaBtn)
                adView1.setBodyView(bodyView)
                updateLayout()
                // The container is cleared, made visible and filled only when an ad is ready.
                // Clearing loadedAd afterwards makes isLoading false until the next load result. A
                // successful show reports nothing to callback.
                if (loadedAd != null) {
                    container?.removeAllViews()
                    container?.visibility = View.VISIBLE
                    container?.addView(adView1)
                    adView1.registerNativeAdViews(loadedAd)
                    shownAd = loadedAd
                    loadedAd = null
                }
                return
            }
        }
        // Reached when the id passes the interstitialLoading check but no ad is ready or container
        // is null.
        if (callback != null) {
            callback!!.reportAdError(errorMessage, AdErrorCode.fromCode(10000003))
        }
    }

    /**
     * Readiness here means only that a loaded ad is waiting; the SDK is not queried.
     */
    override fun isLoading(): Boolean {
        return loadedAd != null
    }

    /**
     * Releases only the waiting ad; shownAd is released by loadNative.
     */
    override fun destroy() {
        if (loadedAd != null) {
            loadedAd!!.destroyAd()
        }
        loadedAd = null
    }

    /**
     * Each request builds a new LevelPlayNativeAd bound to the current activity, with adId as
     * placement and a NativeAdListener holding the tracker and this controller. The built ad is
     * not stored here.
     */
    private fun loadLevelPlayNative(adId: String, callback: AdEventTracker?) {
        val activity = SdkCore.currentActivityRef.get()
        if (activity != null) {
            LevelPlay.removeImpressionDataListener(impressionListener)
            LevelPlay.addImpressionDataListener(impressionListener)
            AppLogger.logDebug(AppLogger.TAG, StringAppender.append("", "", StringBuilder(), adId))
            val nativeAd: LevelPlayNativeAd = LevelPlayNativeAd.Builder()
                .withActivity(activity)
                .withPlacementName(adId)
                .withListener(NativeAdListener(callback, this))
                .build()
            nativeAd.loadAd()
            if (callback != null) {
                callback.reportAdRequest()
            }
        } else {
            // With no activity the request ends as in the interstitial path: timer cancelled,
            // state back to IDLE, and error 30000001 reported.
            cancelTimer()
            loadState = AdState.IDLE
            val errorCode = AdErrorCode.fromCode(30000001)
            if (this.callback != null) {
                this.callback!!.reportAdStep(
                    errorCode.message, errorCode.code,
                    0
                )
            }
        }
    }
}
