/*
 * Hosts a MAX banner inside a FrameLayout that is added to the current activity's content view.
 * load only stores the ad unit id and callback. onLoadFailed re-parents the container, builds a
 * fresh MaxAdView with an AdViewListener and a revenue listener, then calls loadAdView on the main
 * thread. AdViewListener calls show after a load. show checks errorMessage against
 * InterstitialManager.bannerVisible before attaching the view. loadBanner tears the view down and
 * reports the banner closed.
 */
package ads.adapter

import ad.display.AdEventTracker
import ad.show.InterstitialManager
import ad.show.MessageFormatter
import ad.show.SdkCore
import android.app.Activity
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.Window
import android.widget.FrameLayout
import app.device.AppLogger
import app.util.ScreenUtil
import app.util.ThreadUtils
import com.applovin.mediation.MaxAd
import com.applovin.mediation.ads.MaxAdView
import com.applovin.sdk.AppLovinSdkUtils
import com.unity3d.ads.core.extensions.removeViewFromParent
import com.evlaLin.mediation.sdk.enums.BannerPosition
import strings.StringDecoder
import java.util.UUID

class BannerAd : ad.display.BannerAd() {
    var adView: MaxAdView? = null
    var container: FrameLayout? = null

    /**
     * The container exists only if an activity was current at construction. Otherwise it stays
     * null, every later container?. call does nothing, and onLoadFailed never builds an ad.
     */
    init {
        val application = SdkCore.application
        val activity = SdkCore.currentActivityRef.get()
        if (activity != null) {
            container = FrameLayout(activity)
            val content = activity.findViewById<FrameLayout>(Window.ID_ANDROID_CONTENT)
            val fl = FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                AppLovinSdkUtils.dpToPx(activity, BANNER_HEIGHT)
            )
            fl.gravity = Gravity.CENTER_HORIZONTAL or Gravity.BOTTOM
            container!!.layoutParams = fl
            // Starts GONE, so it takes no space until show makes it VISIBLE.
            container!!.visibility = View.GONE
            content?.addView(container)
        }
    }

    /**
     * Re-running load only restores pendingAdId and callback and issues no request by itself.
     */
    override fun retryLoad() {
        if (pendingAdId != null) {
            load(pendingAdId!!, callback)
        }
    }

    /**
     * Destroying and nulling adView makes isLoading false before the closed report goes out with
     * false.
     */
    override fun loadBanner(adUnitId: String) {
        container?.removeAllViews()
        container?.visibility = View.GONE
        adView?.destroy()
        adView = null
        callback?.reportAdClosed(errorMessage, false)
    }

    override fun onLoadFailed(loadFailId: String) {
        // An empty id is logged and ignored, and the current view is left untouched.
        if (TextUtils.isEmpty(loadFailId)) {
            AppLogger.logError(
                AppLogger.TAG,
                StringDecoder.decode("", "")
            )
            return
        }
        updateErrorMessage(loadFailId)

        val suc = SdkCore.currentActivityRef.get()
        if (suc != null && container != null) {
            // Prefers the content view of lastActivityRef and falls back to the current activity.
            // removeViewFromParent comes first because Android's addView throws if the view
            // already has a parent.
            val currentActivity = SdkCore.lastActivityRef.get()
            if (currentActivity != null) {
                container?.removeViewFromParent()
                currentActivity.findViewById<FrameLayout>(Window.ID_ANDROID_CONTENT)
                    .addView(container)
            } else {
                container?.removeViewFromParent()
                suc.findViewById<FrameLayout>(Window.ID_ANDROID_CONTENT)?.addView(container)
            }
            // The old view is destroyed before it is replaced, so each BannerAd holds one live
            // MaxAdView.
            adView?.destroy()
            adView = MaxAdView(pendingAdId)
            // The listener is bound to the current activity, even when the container went to
            // lastActivityRef.
            adView!!.setListener(AdViewListener(this, suc))
            adView?.setRevenueListener { ad: MaxAd -> notifyRevenue(this, ad) }
            ThreadUtils.runOnMain { loadAdView(this) }
        }
    }

    override fun load(sceneName: String, callback: AdEventTracker?) {
        this.pendingAdId = sceneName
        this.callback = callback
    }

    /**
     * True from view creation in onLoadFailed until loadBanner clears adView.
     */
    override fun isLoading() = adView != null

    companion object {
        // Banner height in dp
        private const val BANNER_HEIGHT = 50

        fun show(bannerAd: BannerAd, activity: Activity) {
            if (TextUtils.isEmpty(bannerAd.errorMessage)) {
                AppLogger.logError(
                    AppLogger.TAG,
                    StringDecoder.decode("", "")
                )
                return
            }

            // A missing entry counts as false, so the banner shows only when its errorMessage is
            // mapped to true.
            if (!InterstitialManager.bannerVisible.getOrDefault(bannerAd.errorMessage, false)) {
                AppLogger.logError(
                    AppLogger.TAG, MessageFormatter.format(
                        "", "",
                        StringBuilder()
                            .append(StringDecoder.decode("", ""))
                            .append(bannerAd.errorMessage)
                    )
                )
                return
            }

            // The container must exist here, because a null container makes this non-null cast
            // throw.
            val params = bannerAd.container?.layoutParams as FrameLayout.LayoutParams
            ScreenUtil.getScreenHeight(activity)

            // Any position other than Bottom puts the banner at the top, and the margin on that
            // side is reset to 0.
            if (BannerPosition.Bottom == bannerAd.y) {
                params.bottomMargin = 0
                params.gravity = Gravity.CENTER_HORIZONTAL or Gravity.BOTTOM
            } else {
                params.topMargin = 0
                params.gravity = Gravity.CENTER_HORIZONTAL or Gravity.TOP
            }

            bannerAd.container?.layoutParams = params
            bannerAd.container?.visibility = View.VISIBLE
            // Clearing first means the adView is never added twice. It is sized to full width by
            // 50 dp, for example 150 px at density 3.0.
            bannerAd.container?.removeAllViews()
            bannerAd.adView?.layoutParams = FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                AppLovinSdkUtils.dpToPx(activity, BANNER_HEIGHT)
            )
            bannerAd.container?.addView(bannerAd.adView)
        }

        fun notifyRevenue(bannerAd: BannerAd, ad: MaxAd) {
            // The revenue overwrites bidPrice, which onAdClicked later reports. Each report gets a
            // fresh UUID, and a null network, label or placement falls back to decoded text.
            bannerAd.bidPrice = ad.revenue
            MediationSdkBridge.trackAdRevenue(ad)
            bannerAd.callback?.reportAdRevenue(
                bannerAd.errorMessage, ad.networkName
                    ?: StringDecoder.decode("", ""), bannerAd.bidPrice, ad.format.label
                    ?: StringDecoder.decode("", ""), ad.placement ?: StringDecoder.decode("", ""),
                UUID.randomUUID().toString()
            )
        }

        /**
         * The request is reported even when adView is null and no load was actually made.
         */
        fun loadAdView(bannerAd: BannerAd) {
            bannerAd.adView?.loadAd()
            bannerAd.callback?.reportAdRequest()
        }
    }
}
