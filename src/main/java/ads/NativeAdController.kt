/*
 * Runs a native ad's load-and-show cycle on top of NativeAd2's state and timer. loadAd moves the
 * state to LOADING and hands the load work to an IO coroutine. bindAdId later inflates the native
 * layout, fills it from pendingAd and attaches it in a container placed in an activity. pendingAd
 * holds the ad waiting to be shown, and isAdReady reports on it. Binding moves that ad to shownAd,
 * and the one-argument loadAd tears the shown ad down again. The very first load request is not
 * run directly; it is replaced by a reload posted five seconds later.
 */
package ads

import ad.callbacks.AdShowManager
import ad.callbacks.SdkCore
import ad.callbacks.StringAppender
import ad.callbacks.StringBuilderResolver
import ad.core.AdReportTracker
import ad.core.AdState
import ad.core.NativeAd2
import android.app.Activity
import android.content.Context
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RatingBar
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import app.device.AppExecutor
import app.device.AppLogger
import app.device.ViewRemover
import com.google.android.gms.ads.nativead.MediaView
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeAdView
import com.evlaLin.mediation.R
import com.evlaLin.mediation.sdk.enums.AdErrorCode
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class NativeAdController : NativeAd2, DefaultLifecycleObserver {
    /**
     * The ad currently attached to the container. The one-argument loadAd destroys it and sets it
     * back to null.
     */
    var shownAd: NativeAd? = null
    /**
     * The ad awaiting display. isAdReady is true only while it is non-null, and bindAdId clears it
     * once the ad is moved into the view.
     */
    var pendingAd: NativeAd? = null
    var adSlotId: String = ""
    /**
     * Set in init, so the first loadAd call defers to a delayed reload instead of loading at once.
     */
    var firstLoad = false

    init {
        // Launched without waiting, so construction continues while this runs; nothing here uses
        // its result.
        CoroutineScope(Dispatchers.Main).launch {
           ProductIdLists.getNativeAdId()
        }
        firstLoad = true
    }

    override fun loadAd(adId: String, listener: AdReportTracker?) {
        // Set before any early return, so the deferred first call also gets the 30,000 ms value.
        timeoutMillis = 30_000L

        // The unit id and listener are stored before any early return, so even a skipped or
        // deferred call replaces them.
        this.adUnitId = adId
        this.listener = listener

        if (this.firstLoad) {
            this.firstLoad = false

            // Posted on the main handler. After 5,000 ms the controller's reload runs, and the
            // early return below skips the load for now.
            AppExecutor.mainHandler.postDelayed({
                NativeAdController.reloadAd(this)
            }, 5_000)

            return
        }

        // A request that arrives while one is already loading is only logged, not queued.
        if (state == AdState.LOADING) {
            AppLogger.logDebugWithTag(AppLogger.tag, StringDecoder.StringDecoder.decode("", ""))
            return
        }

        // The previous timer and ads are cleared before entering LOADING, and loadTime is recorded
        // so that callbacks can report the elapsed seconds.
        stop()

        clearAds()

        setState(AdState.LOADING)
        loadTime = System.currentTimeMillis()

        val activity = SdkCore.currentActivity.get()
        // Without an activity the load is abandoned: the timer is cancelled, the state goes back
        // to IDLE, and the listener gets the error for code 30000001 with 0 seconds elapsed.
        if (activity == null) {
            timer?.cancel()
            setState(AdState.IDLE)
            val error = AdErrorCode.fromCode(30000001)
            listener?.onAdStateChanged(error.message, error.code, 0)
            return
        }

        // The load runs off the main thread and receives the activity, the id, the listener and
        // this controller.
        CoroutineScope(Dispatchers.IO).launch {
            NativeAdLoadCoroutine(activity, adId, listener, this@NativeAdController)
        }
    }

    /**
     * Tears down the displayed ad: it empties and hides the container, stops, destroys shownAd,
     * returns to IDLE and reports onAdFinished with false.
     */
    override fun loadAd(adId: String) {
        ViewRemover.removeAllChildren(container as ViewGroup?)
        container?.visibility = View.GONE
        stop()
        shownAd?.destroy()
        shownAd = null
        setState(AdState.IDLE)
        listener?.onAdFinished(positionKey, false)
    }

    override fun bindAdId(adId: String) {
        // Both guards below only log and return, without notifying the listener.
        if (TextUtils.isEmpty(adId)) {
            AppLogger.logErrorWithTag(AppLogger.tag, StringDecoder.StringDecoder.decode("", ""))
            return
        }

        // Binding proceeds only when AdShowManager has the id marked true in interstitialLoaded; a
        // missing entry counts as false.
        if (!AdShowManager.interstitialLoaded.getOrDefault(adId, false)) {
            AppLogger.logErrorWithTag(AppLogger.tag, StringBuilderResolver.buildString("", "", StringAppender.appendResolved("", "", StringBuilder(), adId)))
            return
        }

        setAdUnit(adId)

        var context: Context? = null

        // The container is created once: full width, content height, anchored bottom-center,
        // hidden until an ad is attached. If no activity exists it stays null, and the call ends
        // in the error below.
        if (container == null) {
            val activity = SdkCore.currentActivity.get()
            if (activity != null) {
                container = FrameLayout(activity)
                val params = FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                )
                params.gravity = Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL
                container?.layoutParams = params
                container?.visibility = View.GONE
            }
        }

        // If no ad is pending or there is no container, control falls through to onAdError with
        // code 10000003.
        if (isAdReady()) {
            val ctr = container
            if (ctr != null) {
                // The container is detached first because a view can have only one parent, and
                // addView would otherwise throw.
                ViewRemover.removeFromParent(ctr)

                // positionKey picks the host. A match places the container in cachedObjectB's
                // fl_ad_view. Otherwise it goes in cachedObjectA's content view, or, if that is
                // null, in the current activity's content view.
                if (positionKey == StringDecoder.StringDecoder.decode("", "")) {
                    context = SdkCore.cachedObjectB.get() as Activity?
                    if (context != null) {
                        val adViews = (context as Activity).findViewById<FrameLayout>(R.id.fl_ad_view)
                        adViews?.addView(container)
                    }
                } else {
                    val cachedA = SdkCore.cachedObjectA.get()
                    if (cachedA != null) {
                        context = cachedA as Activity
                        val adViews = (context as Activity).findViewById<FrameLayout>(android.R.id.content)
                        adViews?.addView(container)
                    } else {
                        context = SdkCore.currentActivity.get() as Activity?
                        if (context != null) {
                            val contents = (context as Activity).findViewById<FrameLayout>(android.R.id.content)
                            contents?.addView(container)
                        }
                    }
                }

                // If no host activity was found, nothing is inflated, yet the method still returns
                // below without reporting an error.
                context?.let { ctx ->
                    val inflater = ContextCompat.getSystemService(ctx, LayoutInflater::class.java)
                    val adView =
                        inflater?.inflate(R.layout.wsdk_layout_native_admob, null) as NativeAdView

                    // Registering each asset view with NativeAdView lets the SDK bind clicks and
                    // impressions to those views.
                    adView.mediaView = adView.findViewById(R.id.ad_media)
                    adView.headlineView = adView.findViewById(R.id.ad_headline)
                    adView.bodyView = adView.findViewById(R.id.ad_body)
                    adView.callToActionView = adView.findViewById(R.id.ad_call_to_action)
                    adView.iconView = adView.findViewById(R.id.ad_app_icon)
                    adView.priceView = adView.findViewById(R.id.ad_price)
                    adView.starRatingView = adView.findViewById(R.id.ad_stars)
                    adView.storeView = adView.findViewById(R.id.ad_store)
                    adView.advertiserView = adView.findViewById(R.id.ad_advertiser)

                    val headlineView = adView.findViewById<TextView>(R.id.ad_headline)
                    headlineView.text = pendingAd?.headline

                    pendingAd?.mediaContent?.let { mediaContent ->
                        adView.findViewById<MediaView>(R.id.ad_media).mediaContent = mediaContent
                        val vc = mediaContent.videoController
                        if (mediaContent.hasVideoContent()) {
                            vc.videoLifecycleCallbacks = VideoLifecycleListener()
                        }
                    }

                    val bodyView = adView.findViewById<TextView>(R.id.ad_body)
                    // Missing text assets are made INVISIBLE, so they keep their layout space.
                    if (pendingAd?.body == null) {
                        bodyView.visibility = View.INVISIBLE
                    } else {
                        bodyView.visibility = View.VISIBLE
                        bodyView.text = pendingAd?.body
                    }

                    val ctaView = adView.findViewById<TextView>(R.id.ad_call_to_action)
                    if (pendingAd?.callToAction == null) {
                        ctaView.visibility = View.INVISIBLE
                    } else {
                        ctaView.visibility = View.VISIBLE
                        ctaView.text = pendingAd?.callToAction
                    }

                    val iconView = adView.findViewById<ImageView>(R.id.ad_app_icon)
                    // Unlike the other assets, a missing icon uses GONE and collapses its space.
                    if (pendingAd?.icon == null) {
                        iconView.visibility = View.GONE
                    } else {
                        iconView.setImageDrawable(pendingAd?.icon?.drawable)
                        iconView.visibility = View.VISIBLE
                    }

                    val priceView = adView.findViewById<TextView>(R.id.ad_price)
                    if (pendingAd?.price == null) {
                        priceView.visibility = View.INVISIBLE
                    } else {
                        priceView.visibility = View.VISIBLE
                        priceView.text = pendingAd?.price
                    }

                    val storeView = adView.findViewById<TextView>(R.id.ad_store)
                    if (pendingAd?.store == null) {
                        storeView.visibility = View.INVISIBLE
                    } else {
                        storeView.visibility = View.VISIBLE
                        storeView.text = pendingAd?.store
                    }

                    val starRatingView = adView.findViewById<RatingBar>(R.id.ad_stars)
                    if (pendingAd?.starRating == null) {
                        starRatingView.visibility = View.INVISIBLE
                    } else {
                        // The SDK's Double rating is narrowed to the Float that RatingBar takes.
                        starRatingView.rating = pendingAd?.starRating!!.toFloat()
                        starRatingView.visibility = View.VISIBLE
                    }

                    val advertiserView = adView.findViewById<TextView>(R.id.ad_advertiser)
                    if (pendingAd?.advertiser == null) {
                        advertiserView.visibility = View.INVISIBLE
                    } else {
                        advertiserView.text = pendingAd?.advertiser
                        advertiserView.visibility = View.VISIBLE
                    }

                    // prepareAdView runs before setNativeAd. The container's old children are
                    // replaced, it is shown, and the ad moves from pendingAd to shownAd, so
                    // isAdReady is false until another ad is pending.
                    pendingAd?.let {
                        prepareAdView()
                        adView.setNativeAd(it)
                        ViewRemover.removeAllChildren(container as ViewGroup?)
                        container?.addView(adView)
                        container?.visibility = View.VISIBLE
                        shownAd = pendingAd
                        pendingAd = null

                        // A close button is added for every id except the decoded one. Its size is
                        // 24 dp and its top and end margins are 12 dp. At density 2.0 that gives a
                        // 48×48 px button with 24 px margins.
                        if (StringDecoder.StringDecoder.decode("", "") != adId) {
                            val closeButton = ImageView(ctx)
                            closeButton.setImageResource(R.drawable.wsdk_icon_close)
                            val sizeDp = 24f
                            val displayMetrics =
                                (context as Activity).resources.displayMetrics
                            val sidePx = (sizeDp * displayMetrics.density).toInt()
                            val topPx = (sizeDp * displayMetrics.density).toInt()
                            val layoutParams = FrameLayout.LayoutParams(sidePx, topPx)
                            layoutParams.gravity = Gravity.TOP or Gravity.END
                            val margin = (12 * displayMetrics.density).toInt()
                            layoutParams.rightMargin = margin
                            layoutParams.topMargin = margin
                            closeButton.layoutParams = layoutParams
                            container?.addView(closeButton)
                            // Clicking closes the ad through AdShowManager.closeInterstitial,
                            // using the id bound here.
                            closeButton.setOnClickListener { onCloseClicked(adId, it) }
                        }
                    }
                }
                return
            }
        }
        listener?.onAdError(positionKey, AdErrorCode.fromCode(10000003))
    }

    /**
     * Releases only the ad that was never shown; shownAd is left to the one-argument loadAd.
     */
    override fun destroy() {
        pendingAd?.destroy()
        pendingAd = null
    }

    /**
     * Activity lifecycle events are forwarded to the base class's pause and resume.
     */
    override fun onPause(owner: LifecycleOwner) {
        pause()
    }

    override fun onResume(owner: LifecycleOwner) {
        super.onResume(owner)
        resume()
    }

    override fun isAdReady(): Boolean = pendingAd != null

    companion object {
        fun onCloseClicked(adUnitId: String, view: View) {
            AdShowManager.closeInterstitial(adUnitId)
        }

        /**
         * The target of the delayed post in loadAd.
         */
        fun reloadAd(ad: NativeAdController) {
            ad.reload()
        }
    }
}
