/*
 * Manages one mediated banner by linking a hidden FrameLayout container, a LevelPlayBannerAdView
 * and a tracker. The constructor puts the container in the current activity's content view. load
 * builds a fresh banner view on the main thread, and BannerEventListener writes the results back
 * into this object's fields. After a successful load the listener calls onLoadFailed, which moves
 * the container into the last or current activity, positions it, attaches the view and reports
 * revenue. loadBanner tears the banner down and hides the container, and impression data is
 * matched to the loaded banner through auctionId.
 */
package ads.levelplay

import strings.StringDecoder

import ad.display.AdEventTracker
import ad.display.AdState
import ad.display.BannerAd

import ad.show.InterstitialManager
import ad.show.MessageFormatter
import ad.show.SdkCore
import ad.show.StringAppender

import app.device.AppLogger
import app.util.ScreenUtil
import app.util.ThreadUtils

import android.text.TextUtils
import android.view.ViewGroup
import android.widget.FrameLayout

import com.unity3d.ads.core.extensions.removeViewFromParent
import ad.revenue.AdRevenueReporter
import com.unity3d.mediation.LevelPlay
import com.unity3d.mediation.LevelPlayAdInfo
import com.unity3d.mediation.LevelPlayAdSize
import com.unity3d.mediation.banner.LevelPlayBannerAdView
import com.unity3d.mediation.impression.LevelPlayImpressionData
import com.unity3d.mediation.impression.LevelPlayImpressionDataListener
import com.evlaLin.mediation.sdk.enums.AdErrorCode
import com.evlaLin.mediation.sdk.enums.BannerPosition

class BannerAdManager : BannerAd() {
    /**
     * Replaced on every load, and the previous view is destroyed first on the main thread;
     * loadBanner sets it to null.
     */
    var bannerView: LevelPlayBannerAdView? = null
    /**
     * Only BannerEventListener.onAdLoaded sets this true; load, display failure, leaving the app
     * and loadBanner reset it, and isLoading reads it.
     */
    var isLoaded = false
    var adInfo: LevelPlayAdInfo? = null
    var impressionData: LevelPlayImpressionData? = null
    /**
     * Copied from the loaded ad info, then compared with each incoming impression's auction id.
     */
    var auctionId: String? = null
    /**
     * Stays null when no activity is current at construction, and then onLoadFailed reports an
     * error instead of showing anything.
     */
    var container: FrameLayout? = null

    // keeps impression data only for the auction of the loaded banner
    val impressionListener = LevelPlayImpressionDataListener { data -> onImpressionData(this, data) }

    /**
     * The container starts GONE so nothing is visible before a banner is attached; if the content
     * view is missing, it is created but left unattached.
     */
    init {
        val app = SdkCore.application
        val act = SdkCore.currentActivityRef.get()
        if (act != null) {
            container = FrameLayout(act)
            val decorView: ViewGroup? = act.findViewById<FrameLayout>(android.R.id.content)
            val params =
                android.widget.FrameLayout.LayoutParams(
                    android.widget.FrameLayout.LayoutParams.MATCH_PARENT,
                    android.widget.FrameLayout.LayoutParams.WRAP_CONTENT,
                )
            params.gravity = android.view.Gravity.BOTTOM or android.view.Gravity.CENTER_HORIZONTAL
            container!!.setLayoutParams(params)
            container!!.setVisibility(android.view.View.GONE)
            if (decorView != null) {
                decorView.addView(container)
            }
        }
    }

    /**
     * pendingAdId and callback are stored before the early returns, so retryLoad can reuse them
     * even when an empty id or an ongoing LOADING state stops this call.
     */
    override fun load(
        adId: String,
        callback: ad.display.AdEventTracker?,
    ) {
        pendingAdId = adId
        this.callback = callback
        if (adId.isEmpty()) {
            AppLogger.e(
                AppLogger.TAG,
                StringDecoder.decode("", ""),
            )
            return
        }
        if (loadState == ad.display.AdState.LOADING) {
            AppLogger.d(
                AppLogger.TAG,
                StringDecoder.decode("", ""),
            )
            return
        }

        loadInBackground()
        // State becomes LOADING and expireTime is stamped right away, before the view work that is
        // posted to the main thread.
        updateLoadState(ad.display.AdState.LOADING)
        expireTime = System.currentTimeMillis()
        val activity = SdkCore.currentActivityRef.get()
        if (activity != null) {
            ThreadUtils.runOnMain {
                if (bannerView != null) {
                    bannerView!!.destroy()
                }
                // Removing before adding keeps this listener registered only once across repeated
                // loads.
                LevelPlay.removeImpressionDataListener(impressionListener)
                LevelPlay.addImpressionDataListener(impressionListener)
                val adSize = LevelPlayAdSize.BANNER
                val config =
                    LevelPlayBannerAdView.Config.Builder()
                        .setAdSize(adSize)
                        .build()
                // Cleared before the new view is created so isLoading cannot report a result that
                // belongs to the destroyed view.
                isLoaded = false
                bannerView = LevelPlayBannerAdView(activity, adId, config)
                bannerView!!.setBannerListener(
                    BannerEventListener(
                        this@BannerAdManager,
                        callback,
                    ),
                )
                bannerView!!.loadAd()
                if (callback != null) {
                    callback.reportAdRequest()
                }
            }
        }
    }

    /**
     * Reuses the last requested id and tracker, and does nothing if load has never been called.
     */
    override fun retryLoad() {
        val unitId = pendingAdId
        if (unitId != null) {
            load(unitId, callback)
        }
    }

    /**
     * Empties and hides the container, destroys the view, returns to IDLE and reports a close to
     * the tracker, so the next show needs a new load.
     */
    override fun loadBanner(adId: String) {
        if (container != null) {
            container!!.removeAllViews()
        }
        if (container != null) {
            container!!.setVisibility(android.view.View.GONE)
        }

        if (bannerView != null) {
            bannerView!!.destroy()
        }
        bannerView = null
        isLoaded = false
        updateLoadState(ad.display.AdState.IDLE)
        callback?.reportAdClosed(errorMessage, false)
    }

    override fun onLoadFailed(adId: String) {
        if (TextUtils.isEmpty(adId)) {
            AppLogger.e(
                AppLogger.TAG,
                StringDecoder.decode("", ""),
            )
            return
        }
        // A missing key counts as false, so the banner is shown only for ids explicitly marked
        // visible.
        if (!InterstitialManager.bannerVisible.getOrDefault(adId, java.lang.Boolean.FALSE)) {
            AppLogger.e(
                AppLogger.TAG,
                MessageFormatter.format(
                    "",
                    "",
                    StringAppender.append("", "", StringBuilder(), adId),
                ),
            )
            return
        }
        updateErrorMessage(adId)
        val act = SdkCore.currentActivityRef.get()
        // isLoading also sets state to SHOWN when it returns true; without an activity, a
        // container or a loaded view, error code 10000003 goes to the tracker instead.
        if (act != null && isLoading() && container != null) {
            val lastActivity = SdkCore.lastActivityRef.get()
            if (lastActivity != null) {
                // The container is detached before it is re-added because a view can have only one
                // parent; the last activity is used before the current one.
                container?.removeViewFromParent()
                lastActivity.findViewById<FrameLayout>(android.R.id.content).addView(container)
            } else {
                container?.removeViewFromParent()
                val decorView: ViewGroup? =
                    act.findViewById<FrameLayout>(android.R.id.content)
                if (decorView != null) {
                    decorView.addView(container)
                }
            }
            val bannerContainer = container
            if (bannerContainer != null) {
                bannerContainer.removeAllViews()
            }
            val layoutParams = (container!!.getLayoutParams() as android.widget.FrameLayout.LayoutParams)
            ScreenUtil.getScreenHeight(act)
            // Margins reset to 0; a y equal to BannerPosition.Bottom pins the banner
            // bottom-center, and any other value pins it top-center.
            if (BannerPosition.Bottom == y) {
                layoutParams.bottomMargin = 0
                layoutParams.gravity = android.view.Gravity.BOTTOM or android.view.Gravity.CENTER_HORIZONTAL
            } else {
                layoutParams.topMargin = 0
                layoutParams.gravity = android.view.Gravity.TOP or android.view.Gravity.CENTER_HORIZONTAL
            }
            container!!.setLayoutParams(layoutParams)
            container!!.setVisibility(android.view.View.VISIBLE)
            container!!.addView(bannerView)
            val tracker = callback
            if (tracker != null) {
                // A random UUID stands in when there is no auction id, so the revenue report
                // always carries one.
                val auctionId =
                    if (adInfo != null && adInfo!!.auctionId != null) {
                        adInfo!!.auctionId
                    } else {
                        java.util.UUID.randomUUID().toString()
                    }
                // A missing network, format or placement is replaced by a fixed decoded string, so
                // no argument is null.
                tracker.reportAdRevenue(
                    errorMessage,
                    if (adInfo != null && adInfo!!.adNetwork != null) {
                        adInfo!!.adNetwork
                    } else {
                        StringDecoder.decode("", "")
                    },
                    bidPrice,
                    if (adInfo != null && adInfo!!.adFormat != null) {
                        adInfo!!.adFormat
                    } else {
                        StringDecoder.decode("", "")
                    },
                    if (adInfo != null && adInfo!!.placementName != null) {
                        adInfo!!.placementName
                    } else {
                        StringDecoder.decode("", "")
                    },
                    auctionId,
                )
            }
        } else {
            callback?.reportAdError(errorMessage, AdErrorCode.fromCode(10000003))
        }
    }

    /**
     * Returns true only when a view exists and the listener has marked it loaded, and it sets
     * state to SHOWN every time it does.
     */
    override fun isLoading(): Boolean {
            val result = bannerView != null && isLoaded

            if (result) {
                updateLoadState(ad.display.AdState.SHOWN)
            }
            return result
        }

    companion object {
        /**
         * Impression data reaches every registered listener, so data whose auctionId differs from
         * this manager's is dropped.
         */
        private fun onImpressionData(
            m: BannerAdManager,
            impressionData: LevelPlayImpressionData,
        ) {
            if (impressionData.auctionId == m.auctionId) {
                m.impressionData = impressionData
                // The stored data is later preferred over the ad info's revenue in
                // BannerEventListener.onAdDisplayed.
                AdRevenueReporter.reportLevelPlayImpression(StringDecoder.decode("", ""), impressionData)
            }
        }
    }
}
