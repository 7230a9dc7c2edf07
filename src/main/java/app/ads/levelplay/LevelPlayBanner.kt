/*
 * Wraps a LevelPlay banner view so it can be loaded ahead of time and later shown inside a
 * FrameLayout attached to an activity's content view. The two-argument loadAd stores the unit id
 * and listener, starts the timeout, moves the state to LOADING, and then on the main thread
 * replaces any previous banner view with a new one whose events go to BannerEventRelay. bindAdId
 * shows the banner only when isAdReady holds: it builds or reuses the container, pins it to the
 * top or bottom, and reports the result. The single-argument loadAd tears the banner down and
 * returns the state to IDLE. The fields bannerView, bannerLoaded and bannerContainer are shared
 * across all of these methods.
 */
package app.ads.levelplay

import strings.StringDecoder
import ad.callbacks.AdShowManager
import ad.callbacks.SdkCore
import ad.callbacks.StringAppender
import ad.callbacks.StringBuilderResolver
import ad.core.AdReportTracker
import ad.core.AdState
import ad.core.BannerAd
import app.device.AppExecutor
import app.device.AppLogger
import app.device.ScreenUtils
import app.device.ViewRemover
import ad.revenue.AdRevenueReporter
import android.text.TextUtils
import android.view.View
import android.widget.FrameLayout
import com.unity3d.mediation.LevelPlay
import com.unity3d.mediation.LevelPlayAdInfo
import com.unity3d.mediation.LevelPlayAdSize
import com.unity3d.mediation.banner.LevelPlayBannerAdView
import com.unity3d.mediation.impression.LevelPlayImpressionData
import com.unity3d.mediation.impression.LevelPlayImpressionDataListener
import com.evlaLin.mediation.sdk.enums.AdErrorCode
import com.evlaLin.mediation.sdk.enums.BannerPosition
import java.util.UUID

/**
 * IronSource (LevelPlay) 横幅广告封装。
 *
 * 横幅广告使用 [LevelPlayBannerAdView]，展示时放入容器并附加到 activity 内容视图中。
 */
class LevelPlayBanner : BannerAd() {

    /**
     * Current banner view; it is destroyed before each replacement in loadAd and during teardown.
     */
    var bannerView: LevelPlayBannerAdView? = null
    /**
     * Most recent impression record whose auction id matched lastAuctionId.
     */
    var impressionData: LevelPlayImpressionData? = null
    /**
     * Filter key for impressionListener: impressions from any other auction are neither stored nor
     * reported.
     */
    var lastAuctionId: String? = null
    /**
     * Supplies network, format, placement and auction id to trackAdResult in bindAdId; when it is
     * null, fallback strings are used and the auction id becomes a random UUID.
     */
    var adInfo: LevelPlayAdInfo? = null
    var bannerContainer: FrameLayout? = null
    /**
     * Reset to false at the start of each load and at teardown; isAdReady reports false until this
     * flag has been set true again.
     */
    var bannerLoaded = false

    /**
     * A single listener instance per wrapper, so the remove-then-add in loadAd never leaves it
     * registered twice with LevelPlay.
     */
    val impressionListener = LevelPlayImpressionDataListener { data ->
        if (data.auctionId == lastAuctionId) {
            impressionData = data
            AdRevenueReporter.reportLevelPlayImpression(
                StringDecoder.decode("", ""), data
            )
        }
    }

    /**
     * Readiness needs both a live view and the loaded flag; it moves the state to READY when true
     * but leaves the state unchanged when false.
     */
    override fun isAdReady(): Boolean {
        val loaded = bannerView != null && bannerLoaded
        if (loaded) setState(AdState.READY)
        return loaded
    }

    override fun loadAd(adUnitId: String, listener: AdReportTracker?) {
        // The id and listener are stored before validation, so even a rejected call replaces what
        // reload and later callbacks use.
        this.pendingAdId = adUnitId
        this.listener = listener

        if (adUnitId.isEmpty()) {
            AppLogger.logErrorWithTag(AppLogger.tag, StringDecoder.decode("", ""))
            return
        }
        // A load already in flight is not restarted, and no second timeout is started.
        if (state == AdState.LOADING) {
            AppLogger.logDebugWithTag(AppLogger.tag, StringDecoder.decode("", ""))
            return
        }

        startTimeout()
        setState(AdState.LOADING)
        loadTime = System.currentTimeMillis()

        val activity = SdkCore.currentActivity.get()
        if (activity == null) {
            // Without an activity the timeout is cancelled and the state goes back to IDLE, so a
            // later call is not blocked by the LOADING guard; the listener receives error
            // 30000001.
            timerFuture?.cancel()
            setState(AdState.IDLE)
            val err = AdErrorCode.fromCode(30000001)
            listener?.onAdStateChanged(err.message, err.code, 0)
            return
        }

        // Every view and SDK call below runs on the main thread, after this method has already
        // returned.
        AppExecutor.runOnMainThread {
            if (bannerView != null) {
                bannerView!!.destroy()
            }
            LevelPlay.removeImpressionDataListener(impressionListener)
            LevelPlay.addImpressionDataListener(impressionListener)

            val adSize = LevelPlayAdSize.BANNER
            val config = LevelPlayBannerAdView.Config.Builder()
                .setAdSize(adSize)
                .build()
            // Cleared before the new view exists, so isAdReady cannot report the old banner as
            // loaded.
            bannerLoaded = false
            bannerView = LevelPlayBannerAdView(activity, adUnitId, config)
            bannerView!!.setBannerListener(BannerEventRelay(this@LevelPlayBanner, listener))
            bannerView!!.loadAd()
            listener?.trackAdState()
        }
    }

    /**
     * Does nothing if no unit id has ever been passed to loadAd.
     */
    override fun reload() {
        val id = pendingAdId ?: return
        loadAd(id, listener)
    }

    override fun bindAdId(adUnitId: String) {
        // An empty id, or one that AdShowManager.bannerLoaded does not mark as loaded, is only
        // logged; the listener is not notified.
        if (TextUtils.isEmpty(adUnitId)) {
            AppLogger.logErrorWithTag(AppLogger.tag, StringDecoder.decode("", ""))
            return
        }
        if (!AdShowManager.bannerLoaded.getOrDefault(adUnitId, false)) {
            AppLogger.logErrorWithTag(
                AppLogger.tag,
                StringBuilderResolver.resolve(
                    "",
                    "",
                    StringAppender.append("", "", StringBuilder(), adUnitId)
                )
            )
            return
        }
        setAdUnitId(adUnitId)

        // Ensure container exists
        if (bannerContainer == null) {
            // If there is no activity the container stays null, and the check below then falls
            // through to the error branch.
            val activity = SdkCore.currentActivity.get()
            if (activity != null) {
                bannerContainer = FrameLayout(activity)
                val params = FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT
                )
                params.gravity = android.view.Gravity.BOTTOM or android.view.Gravity.CENTER_HORIZONTAL
                bannerContainer!!.layoutParams = params
                bannerContainer!!.visibility = View.GONE
            }
        }

        val activity = SdkCore.currentActivity.get()
        // Showing requires an activity, a ready banner and a container; otherwise the listener
        // receives error 10000003.
        if (activity != null && isAdReady() && bannerContainer != null) {
            // Get the cached parent activity
            val parentActivity = SdkCore.cachedObjectA.get()
            if (parentActivity != null) {
                // The container is detached from any previous parent first, because Android's
                // addView throws when the child already has a parent.
                ViewRemover.removeFromParent(bannerContainer!!)
                val contentView = parentActivity.findViewById<FrameLayout>(android.R.id.content)
                contentView.addView(bannerContainer)
            } else {
                ViewRemover.removeFromParent(bannerContainer!!)
                val contentView = activity.findViewById<FrameLayout>(android.R.id.content)
                contentView?.addView(bannerContainer)
            }

            // Old children are cleared so that only the current banner view sits in the container.
            ViewRemover.removeAllChildren(bannerContainer!!)

            val params = bannerContainer!!.layoutParams as FrameLayout.LayoutParams
            ScreenUtils.getScreenHeight(activity)

            // Bottom gives bottom-centre gravity; every other position value falls to top-centre,
            // for example Top yields Gravity.TOP or CENTER_HORIZONTAL.
            when {
                BannerPosition.Bottom == position -> {
                    params.bottomMargin = 0
                    params.gravity = android.view.Gravity.BOTTOM or android.view.Gravity.CENTER_HORIZONTAL
                }
                else -> {
                    params.topMargin = 0
                    params.gravity = android.view.Gravity.TOP or android.view.Gravity.CENTER_HORIZONTAL
                }
            }

            bannerContainer!!.layoutParams = params
            bannerContainer!!.visibility = View.VISIBLE
            bannerContainer!!.addView(bannerView)
            listener?.trackAdResult(
                adUnit, adInfo?.adNetwork ?: StringDecoder.decode("", ""), floorPrice,
                adInfo?.adFormat ?: StringDecoder.decode("", ""), adInfo?.placementName
                    ?: StringDecoder.decode("", ""),
                adInfo?.auctionId ?: UUID.randomUUID().toString()
            )
        } else {
            listener?.onAdError(adUnit, AdErrorCode.fromCode(10000003))
        }
    }

    // Hides the container and destroys the banner view
    override fun loadAd(adUnitId: String) {
        // Afterwards bannerView is null, so isAdReady stays false until the next two-argument
        // loadAd completes; the listener is told the ad finished with false.
        if (bannerContainer != null) {
            ViewRemover.removeAllChildren(bannerContainer!!)
        }
        if (bannerContainer != null) bannerContainer!!.visibility = View.GONE
        if (bannerView != null) bannerView!!.destroy()
        bannerView = null
        bannerLoaded = false
        setState(AdState.IDLE)
        listener?.onAdFinished(adUnit, false)
    }
}
