/*
 * Loads one AppLovin MAX native ad, renders it into a shared container view, attaches that
 * container to an activity and reports request, revenue and close events to the callback. load()
 * builds a new MaxNativeAdLoader and marks the state LOADING. onLoadFailed displays the held ad
 * and moves it from loadedAd to shownAd. loadNative clears the container and destroys shownAd.
 * Refresh is stopped before each load and on teardown, started after each display, and paused or
 * resumed with the observed lifecycle.
 */
package ads.adapter

import ad.display.AdState
import ad.display.NativeAd2
import ad.display.AdEventTracker
import ad.show.InterstitialManager
import ad.show.MessageFormatter
import ad.show.SdkCore
import ad.show.StringAppender
import strings.StringDecoder
import android.app.Activity
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ProcessLifecycleOwner
import app.device.AppLogger
import com.applovin.mediation.MaxAd
import com.applovin.mediation.nativeAds.MaxNativeAdLoader
import com.applovin.mediation.nativeAds.MaxNativeAdView
import com.applovin.mediation.nativeAds.MaxNativeAdViewBinder
import com.unity3d.ads.core.extensions.removeViewFromParent
import com.evlaLin.mediation.R
import java.util.UUID
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Native ad manager backed by an AppLovin MAX native ad loader.
 */
class NativeAdManager() : NativeAd2(), DefaultLifecycleObserver {
    /**
     * Ad waiting to be rendered. It is cleared by destroy() and handed to shownAd once displayed.
     */
    var loadedAd: MaxAd? = null
    /**
     * Replaced on every load() that gets past the LOADING guard. Rendering and destroying both go
     * through the current loader.
     */
    var adLoader: MaxNativeAdLoader? = null

    init {
        // Container setup is dispatched to the main dispatcher, so it runs after the constructor
        // returns rather than inside it.
        CoroutineScope(Dispatchers.Main).launch {
            setupAdContainer(this@NativeAdManager)
        }
    }

    /**
     * Ad currently in the container, kept so that loadNative can destroy it through adLoader.
     */
    var shownAd: MaxAd? = null
    /**
     * When this is set, onLoadFailed reuses it as it is and does not render into it again.
     */
    var nativeAdView: MaxNativeAdView? = null

    /**
     * True only when an ad is held and its native ad is not reported expired. A null nativeAd
     * counts as not expired because the check is != true.
     */
    override fun isLoading(): Boolean =
        loadedAd != null && (loadedAd?.nativeAd?.isExpired != true)

    /**
     * Only loadedAd is destroyed here; the displayed shownAd is left for loadNative.
     */
    override fun destroy() {
        adLoader?.destroy(loadedAd)
        loadedAd = null
    }

    /**
     * Loads a native ad for the given ad unit.
     *
     * @param adId ad unit id
     */
    override fun load(adId: String, callback: AdEventTracker?) {
        // The id and callback are saved before the guard, so retryLoad uses the latest values even
        // when this call is dropped.
        pendingAdId = adId
        this.callback = callback
        // A second load while LOADING is only logged, so a running loader is not replaced.
        if (loadState == AdState.LOADING) {
            AppLogger.logDebug(AppLogger.TAG, StringDecoder.decode("", ""))
            return
        }
        stopRefresh()
        loadInBackground()
        updateLoadState(AdState.LOADING)
        // Request start time, taken after the state has become LOADING.
        expireTime = System.currentTimeMillis()
        adLoader = MaxNativeAdLoader(adId)
        // Revenue events go to onAdRevenuePaid, which also updates bidPrice.
        adLoader?.setRevenueListener { ad: MaxAd ->
            onAdRevenuePaid(ad)
        }
        adLoader?.setNativeAdListener(NativeAdEventListener(this, callback))
        adLoader?.loadAd()
        // The request is reported only after loadAd() has been called, never for a call dropped by
        // the guard.
        callback?.reportAdRequest()
    }

    override fun retryLoad() {
        // A retry needs an earlier load() call and reuses that call's callback.
        if (pendingAdId != null) load(pendingAdId!!, callback)
    }

    override fun loadNative(adId: String) {
        container?.removeAllViews()
        container?.visibility = View.GONE
        stopRefresh()
        // shownAd is destroyed through the current adLoader before the reference is cleared. The
        // close report passes false, unlike the true sent after a hide in NativeAdListener.
        if (shownAd != null) {
            adLoader?.destroy(shownAd)
            shownAd = null
        }
        updateLoadState(AdState.IDLE)
        callback?.reportAdClosed(adId, false)
    }

    /**
     * Pausing and resuming refresh follows whatever lifecycle this observer is added to.
     */
    override fun onPause(owner: LifecycleOwner) {
        pauseRefresh()
    }

    override fun onResume(owner: LifecycleOwner) {
        resumeRefresh()
    }

    /**
     * Despite its name, this displays the held ad. It needs a non-empty id, an InterstitialManager
     * entry marking that id as loading, and an unexpired loadedAd.
     */
    override fun onLoadFailed(adId: String) {
        if (TextUtils.isEmpty(adId)) {
            AppLogger.logError(AppLogger.TAG, StringDecoder.decode("", ""))
            return
        }
        // getOrDefault makes an unknown id count as not loading.
        val loading = InterstitialManager.interstitialLoading.getOrDefault(adId, false)
        if (!loading) {
            AppLogger.logError(
                AppLogger.TAG,
                MessageFormatter.format("", "", StringAppender.append("", "", StringBuilder(), adId))
            )
            return
        }
        // The errorMessage set here picks the host. One decoded value attaches the container to an
        // activity's content view, and any other value attaches it to R.id.fl_ad_view of the
        // pending activity.
        updateErrorMessage(adId)
        if (isLoading()) {
            val layout = container ?: return
            // The container is detached first because a view can have only one parent, and addView
            // would throw otherwise.
            layout.removeViewFromParent()
            var activity: Activity? = null
            if (errorMessage != StringDecoder.decode("", "")) {
                activity = SdkCore.lastActivityRef.get()
                if (activity != null) {
                    activity.findViewById<FrameLayout?>(android.R.id.content)?.addView(container)
                } else {
                    // Fall back to the current activity when no last activity is known
                    activity = SdkCore.currentActivityRef.get()
                    activity?.findViewById<FrameLayout?>(android.R.id.content)?.addView(container)
                }
            } else {
                activity = SdkCore.pendingActivityRef.get()
                activity?.findViewById<FrameLayout?>(R.id.fl_ad_view)?.addView(container)
            }
            // If no activity was found, the container stays detached and nothing is shown or
            // refreshed.
            activity ?: return
            val adView: MaxNativeAdView?
            if (nativeAdView != null) {
                AppLogger.logDebug(AppLogger.TAG, StringDecoder.decode("", ""))

                adView = nativeAdView
            } else {
                AppLogger.logDebug(AppLogger.TAG, StringDecoder.decode("", ""))
                // A new view is built from the custom layout's binder ids with the application
                // context, not the activity.
                adView = MaxNativeAdView(
                    MaxNativeAdViewBinder.Builder(R.layout.wsdk_native_custom_ad_view)
                        .setTitleTextViewId(R.id.title_text_view)
                        .setBodyTextViewId(R.id.body_text_view)
                        .setAdvertiserTextViewId(R.id.advertiser_text_view)
                        .setIconImageViewId(R.id.icon_image_view)
                        .setMediaContentViewGroupId(R.id.media_view_container)
                        .setOptionsContentViewGroupId(R.id.options_view)
                        .setStarRatingContentViewGroupId(R.id.star_rating_view)
                        .setCallToActionButtonId(R.id.cta_button)
                        .build(),
                    SdkCore.requireApplication()
                )
            }
            updateLayout()
            if (adView != null) {
                if (nativeAdView == null) {
                    // Only a freshly built view is rendered; a reused nativeAdView keeps its
                    // existing content.
                    adLoader?.render(adView, loadedAd)
                }
                container?.removeAllViews()
                container?.visibility = View.VISIBLE
                container?.addView(adView)
                // After this hand-over isLoading() is false, so a later onLoadFailed shows nothing
                // until a new ad is held.
                shownAd = loadedAd
                loadedAd = null
                // A close button is added unless adId equals the decoded id.
                if (StringDecoder.decode("", "") != adId) {
                    val closeBtn = ImageView(activity).apply {
                        setImageResource(R.drawable.wsdk_icon_close)
                        // Sizes are dp converted to pixels. At density 2.0 the 24 dp button is 48
                        // px and the 12 dp margin is 24 px.
                        val dp24 = (24 * activity.resources.displayMetrics.density).toInt()
                        layoutParams = FrameLayout.LayoutParams(dp24, dp24).apply {
                            gravity = Gravity.TOP or Gravity.END
                            val margin = (12 * activity.resources.displayMetrics.density).toInt()
                            topMargin = margin
                            rightMargin = margin
                        }
                        setOnClickListener {
                            onCloseClicked(adId, it)
                        }
                    }
                    container?.addView(closeBtn)
                }
            }
            // Refresh starts once an activity was found, even when no ad view was placed.
            startRefresh()
        }
    }

    private fun onAdRevenuePaid(ad: MaxAd) {
        // bidPrice keeps the latest revenue value, which is reported straight away with a fresh
        // random UUID.
        bidPrice = ad.revenue
        callback?.reportAdRevenue(
            errorMessage, ad.networkName ?: StringDecoder.decode("", ""), bidPrice,
            ad.format.label ?: StringDecoder.decode("", ""),
            ad.placement ?: StringDecoder.decode("", ""), UUID.randomUUID().toString()
        )
        // After the callback, the same ad is also passed to MediationSdkBridge.
        MediationSdkBridge.trackAdRevenue(ad)
    }

    companion object {
        /**
         * A close click only cancels the load for adId in InterstitialManager. It does not clear
         * the container here.
         */
        private fun onCloseClicked(adId: String, view: View) {
            InterstitialManager.cancelLoad(adId)
        }
    }
}
