/*
 * Manages one MAX banner. loadAd and reload only store the unit ID and listener. bindAdId does the
 * work: it builds a 50dp container, attaches it to the host or current activity's content view,
 * replaces any old MaxAdView and starts a load. After a load, BannerAdListener calls show, which
 * places the ad view at the top or bottom. Revenue callbacks go through reportRevenue, and
 * destroyAd empties and hides the container.
 */
package ads2

import ad.callbacks.AdGlobals
import ad.callbacks.SdkCore
import ad.callbacks.StringBuilderResolver
import ad.core.AdReportTracker
import ad.core.BannerAd
import ad.revenue.AdRevenueReporter
import android.app.Activity
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import app.device.AppExecutor
import app.device.AppLogger
import app.device.ScreenUtils
import app.device.ViewRemover
import com.applovin.mediation.MaxAd
import com.applovin.mediation.ads.MaxAdView
import com.applovin.sdk.AppLovinSdkUtils
import com.evlaLin.mediation.sdk.enums.BannerPosition
import java.util.UUID
import strings.StringDecoder

class BannerAdManager : BannerAd() {
    /**
     * Exposed as plain fields so the listener and companion helpers can read and change them
     * directly.
     */
    @JvmField
    var container: FrameLayout? = null
    @JvmField
    var adView: MaxAdView? = null

    /**
     * [reload]
     * 用已保存的广告单元 ID 和监听重新绑定。
     */
    override fun reload() {
        // Passes the saved values back through loadAd, which only stores them; nothing happens if
        // pendingAdId is null.
        val unitId = pendingAdId
        if (unitId != null) {
            loadAd(unitId, listener)
        }
    }

    /**
     * [loadAd]
     * 保存广告单元 ID 和回调监听。
     */
    override fun loadAd(unitId: String, reportStateListener: AdReportTracker?) {
        pendingAdId = unitId
        listener = reportStateListener
    }

    override fun destroyAd(ad: String) {
        // 拆除横幅布局并销毁广告视图
        ViewRemover.removeAllChildren(container)
        container?.visibility = View.GONE
        if (adView != null) {
            adView!!.destroy()
            adView = null
        }
        // Reports a finish with false whether or not an ad view existed.
        listener?.onAdFinished(adUnit, false)
    }

    /**
     * [bindAdId]
     * 绑定广告单元 ID，创建横幅视图并开始加载。
     */
    override fun bindAdId(unitId: String) {
        // An empty ID is logged and binding stops, leaving any earlier ad view in place.
        if (TextUtils.isEmpty(unitId)) {
            AppLogger.logErrorWithTag(AppLogger.getTag(), StringDecoder.decode("", ""))
            return
        }

        // The MaxAdView below is created from pendingAdId, which loadAd sets, so loadAd must run
        // before this with the ID to load.
        setAdUnit(unitId)

        // 如果外层容器不存在，创建横幅占位布局
        if (container == null) {
            // The container is created once and reused by later binds; with no current activity it
            // stays null and binding stops below.
            val topActivity = SdkCore.currentActivityRef.get() as Activity?
            if (topActivity != null) {
                container = FrameLayout(topActivity)
                val containerLayoutParams =
                    FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, AppLovinSdkUtils.dpToPx(topActivity, 50))
                containerLayoutParams.gravity = Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL
                container!!.layoutParams = containerLayoutParams
                // Stays hidden until show makes it visible after a load.
                container!!.visibility = View.GONE
            }
        }

        // 检查界面是否合法，包括获取顶层容器
        val activity = SdkCore.currentActivityRef.get() as Activity?
        if (activity == null || container == null) return

        val hostActivity = SdkCore.hostActivityRef.get() as Activity?
        if (hostActivity != null) {
            // Android rejects adding a view that still has a parent, so the container is detached
            // from any earlier parent first.
            ViewRemover.removeFromParent(container)
            // The host activity's content view is preferred over the current activity's.
            hostActivity.findViewById<FrameLayout>(android.R.id.content).addView(container)
        } else {
            ViewRemover.removeFromParent(container)
            val window = activity.findViewById<FrameLayout>(android.R.id.content)
            window?.addView(container)
        }

        // 销毁旧的横幅布局并重新创建一个
        if (adView != null) {
            // Keeps at most one MaxAdView per manager.
            adView!!.destroy()
            adView = null
        }

        adView = MaxAdView(pendingAdId)
        // The listener keeps this activity, which show later uses for the dp conversion.
        adView!!.setListener(BannerAdListener(this, activity))

        adView!!.setRevenueListener { ad: MaxAd -> reportRevenue(this, ad) }

        AppExecutor.runOnMainThread(Runnable { loadBanner(this) })
    }

    override fun isAdReady(): Boolean {
        // True as soon as a view exists, even before any ad has loaded.
        return adView != null
    }

    companion object {
        /**
         * [show]
         * 将视图显示到当前的 UI 层级中。
         */
        fun show(b: BannerAdManager, activity: Activity) {
            if (TextUtils.isEmpty(b.adUnit)) {
                AppLogger.logErrorWithTag(AppLogger.getTag(), StringDecoder.decode("", ""))
                return
            }

            // A unit missing from AdGlobals counts as not ready.
            if (!AdGlobals.adReadyStates.getOrDefault(b.adUnit, false)) {
                val message = StringBuilderResolver.resolve("", "",
                    StringBuilder().append(StringDecoder.decode("", "")).append(b.adUnit))
                AppLogger.logErrorWithTag(AppLogger.getTag(), message)
                return
            }

            val layoutParams = b.container?.layoutParams as FrameLayout.LayoutParams
            ScreenUtils.getScreenHeight(activity)
            //如果底部banner使用margin重设
            if (BannerPosition.Bottom == b.position) {
                layoutParams.bottomMargin = 0
                layoutParams.gravity = Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL
            } else {
                layoutParams.topMargin = 0
                layoutParams.gravity = Gravity.TOP or Gravity.CENTER_HORIZONTAL
            }
            b.container?.layoutParams = layoutParams
            b.container?.visibility = View.VISIBLE
            // Emptying the container before adding means repeated loads never stack ad views or
            // re-add one that already has this parent.
            ViewRemover.removeAllChildren(b.container)
            val adViewParams = FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, AppLovinSdkUtils.dpToPx(activity, 50))
            b.adView?.layoutParams = adViewParams
            b.container?.addView(b.adView)
        }

        fun reportRevenue(b: BannerAdManager, ad: MaxAd) {
            // The stored revenue is reused later for click reports.
            b.revenue = ad.revenue

            AdSdkManager.trackRevenueToFirebase(ad)

            // A null network, format label or placement falls back to a decoded default, and each
            // event gets a fresh random UUID.
            b.listener?.trackAdEvent(
                b.adUnit,
                ad.networkName ?: StringDecoder.decode("", ""),
                b.revenue,
                ad.format.label ?: StringDecoder.decode("", ""),
                ad.placement ?: StringDecoder.decode("", ""),
                UUID.randomUUID().toString()
            )

            AdRevenueReporter.reportMaxAd(StringDecoder.decode("", ""), ad)
        }

        fun loadBanner(b: BannerAdManager) {
            b.adView?.loadAd()
            // The state is tracked once the load request is issued, not when the ad arrives.
            b.listener?.trackAdState()
        }
    }
}
