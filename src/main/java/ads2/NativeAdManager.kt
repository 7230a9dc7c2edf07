/*
 * Loads one MAX native ad at a time and keeps it in pendingAd until bindAdId places it in a
 * bottom-aligned FrameLayout container, where it becomes shownAd. loadAd must run first, because
 * its event listener is what sets LOADED, ecpm, pendingAd and possibly customAdView. bindAdId
 * shows the ad only when AdShowManager marks the id loaded and isAdReady holds. closeAd empties
 * and hides the container, destroys shownAd and reports a finished ad, while destroy releases only
 * pendingAd. The instance observes the process lifecycle to forward pause and resume to the base
 * class, and every revenue callback overwrites floorPrice before it is reported.
 */
package ads2

import ad.callbacks.AdShowManager
import ad.callbacks.SdkCore
import ad.callbacks.StringAppender
import ad.callbacks.StringBuilderResolver
import ad.core.AdLoader2
import ad.core.AdReportTracker
import ad.core.NativeAd2
import ad.core.AdState
import ad.revenue.AdRevenueReporter
import android.app.Activity
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ProcessLifecycleOwner
import app.device.AppLogger
import app.device.ViewRemover
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxError
import com.applovin.mediation.nativeAds.MaxNativeAdListener
import com.applovin.mediation.nativeAds.MaxNativeAdLoader
import com.applovin.mediation.nativeAds.MaxNativeAdView
import com.applovin.mediation.nativeAds.MaxNativeAdViewBinder
import com.evlaLin.mediation.R
import java.lang.ref.WeakReference
import java.util.UUID
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import strings.StringDecoder

/**
 * **NativeAdManager** 类用于管理原生广告的加载、显示、更新和生命周期管理。
 * 通过实现 [DefaultLifecycleObserver] 监听生命周期事件，处理广告的生命周期相关操作并管理广告的展示与隐藏。
 */
class NativeAdManager() : NativeAd2(), DefaultLifecycleObserver {
    /**
     * 已加载完成、等待展示的 [MaxAd] 对象。
     * 在广告加载完成后存储广告数据，并在展示时进行后续操作。
     */
    @JvmField
    var pendingAd: MaxAd? = null

    /**
     * 当前显示的 [MaxAd] 对象。
     * 存储正在展示的广告对象，直到广告不再展示时被销毁。
     */
    @JvmField
    var shownAd: MaxAd? = null

    /**
     * 自定义的 [MaxNativeAdView] 视图，用于展示广告内容。
     * 用来标识是否自定义了广告展示视图，若为 null，则使用默认视图。
     */
    @JvmField
    var customAdView: MaxNativeAdView? = null

    /**
     * MaxNativeAdLoader 是 AppLovin MAX 的原生广告加载器
     * - 负责加载原生广告，管理广告的加载逻辑。
     */
    @JvmField
    var nativeAdLoader: MaxNativeAdLoader? = null

    /**
     * Registration is posted to the main dispatcher because androidx Lifecycle requires observers
     * to be added on the main thread, so observation begins shortly after construction rather than
     * during it.
     */
    init {
        // 在主线程注册生命周期观察者
        CoroutineScope(Dispatchers.Main).launch {
            ProcessLifecycleOwner.get().lifecycle.addObserver(this@NativeAdManager)
        }
    }

    /**
     * Holds the tracker that was passed to the loadAd call that created it, so a load reports to
     * that tracker even if a later call replaces this.listener. It does not cancel any timer or
     * touch shownAd.
     */
    private class NativeAdEventListener(private val request: NativeAdManager, private val listener: AdReportTracker?) : MaxNativeAdListener() {
        /**
         * 当广告加载失败时调用。
         *
         * @param adUnitId 广告的单元 ID。
         * @param error    加载失败的错误信息。
         */
        override fun onNativeAdLoadFailed(adUnitId: String, error: MaxError) {
            // A failed load returns the state to IDLE, which lets the next loadAd proceed past its
            // LOADING guard.
            request.setState(AdState.IDLE)
            listener?.onAdStateChanged(
                error.message,
                error.code,
                AdLoader2.toSeconds(System.currentTimeMillis() - request.loadTime)
            )
        }

        /**
         * 当广告点击时调用。
         *
         * @param ad 被点击的广告对象。
         */
        override fun onNativeAdClicked(ad: MaxAd) {
            listener?.trackAdEvent(request.adUnit, ad.networkName, request.floorPrice)
        }

        /**
         * 当广告加载成功时调用。
         * 更新广告状态和广告信息。
         *
         * @param nativeAdView 原生广告视图。
         * @param ad           加载成功的广告对象。
         */
        override fun onNativeAdLoaded(nativeAdView: MaxNativeAdView?, ad: MaxAd) {
            // 更新广告状态
            request.setState(AdState.LOADED)
            // 若广告的 ECPM 无效，则设置默认值
            var ecpm = ad.revenue
            // Example: when the network name equals the decoded name and revenue is 0.0, ecpm
            // becomes 0.1; a revenue such as 0.35 is stored unchanged.
            if (StringDecoder.decode("", "") == ad.networkName && 0.0 == ecpm) {
                ecpm = 0.1
            }
            request.ecpm = ecpm
            // 如果有新的广告视图，更新视图
            if (nativeAdView != null) {
                // The view is replaced only when MAX supplies one. When it is null, any view kept
                // from an earlier load remains, and a non-null customAdView makes bindAdId skip
                // rendering.
                request.customAdView = nativeAdView
            }
            // isAdReady and bindAdId read this field; it is cleared only by bindAdId (moved to
            // shownAd) or destroy.
            request.pendingAd = ad
            // 通知广告加载成功
            listener?.onAdLoaded(ad.networkName, AdLoader2.toSeconds(System.currentTimeMillis() - request.loadTime))
        }
    }

    /**
     * 加载广告的核心方法，负责广告的加载、生命周期管理和回调等操作。
     *
     * @param adId     广告ID。
     * @param listener 广告事件监听器，用于处理广告的不同状态（如加载完成、失败等）。
     */
    override fun loadAd(adId: String, listener: AdReportTracker?) {
        // 保存广告ID和监听器
        pendingAdId = adId;this.listener = listener
        // 如果广告已经在加载状态，跳过加载
        if (state == AdState.LOADING) {
            // The id and listener are saved before this guard, so a request made while loading
            // still replaces them and reload uses the newest id. The load already running keeps
            // reporting to the listener captured in its event listener.
            AppLogger.logDebugWithTag(AppLogger.TAG, StringDecoder.decode("", ""))
            return
        }
        // 停止之前的加载（确保不会重复加载）
        stop()
        // 启动超时机制
        startTimeout()
        // 设置广告状态为加载中
        setState(AdState.LOADING)
        // 记录开始加载广告的时间
        loadTime = System.currentTimeMillis()
        // 初始化原生广告加载器
        nativeAdLoader = MaxNativeAdLoader(adId)
        // 设置收益监听器和广告事件监听器
        nativeAdLoader?.setRevenueListener { ad: MaxAd -> reportRevenue(this, ad) }
        // Each call builds a new loader. The revenue lambda reads this.listener when it fires,
        // whereas the event listener keeps the tracker given to this call.
        nativeAdLoader?.setNativeAdListener(NativeAdEventListener(this, listener))
        // 启动广告加载
        nativeAdLoader?.loadAd()
        // 跟踪广告事件（若监听器存在）
        listener?.trackAdState()
    }

    /**
     * 重新加载广告资源。
     */
    override fun reload() {
        // 只在 pendingAdId 不为 null 时重新加载
        pendingAdId?.let {
            // Reuses the saved listener, and nothing happens if loadAd has never been called.
            loadAd(it, listener)
        }
    }

    /**
     * 关闭广告
     * @param adId 广告ID
     */
    override fun closeAd(adId: String) {
        // The container is emptied and hidden but stays attached and referenced, so bindAdId
        // reuses it instead of creating a new one.
        container?.let {
            ViewRemover.removeAllChildren(it)
            it.visibility = View.GONE
        }
        // 停止加载和计时器
        stop()
        // 如果有正在显示的广告，销毁它
        shownAd?.let {
            // The shown ad is destroyed through the current loader, and shownAd is cleared so a
            // second closeAd does not destroy it again.
            nativeAdLoader?.destroy(it)
            shownAd = null
        }
        // 设置广告状态为空闲
        setState(AdState.IDLE)
        // Reports false as the flag, while the full-screen listener's onAdHidden reports true.
        listener?.onAdFinished(adId, false)
    }

    /**
     * 销毁广告资源。
     * 当不再需要广告时调用，释放资源。
     */
    override fun destroy() {
        // 销毁已加载但未展示的广告
        nativeAdLoader?.destroy(pendingAd)
        // Leaves shownAd and the container untouched; closeAd is what releases those.
        pendingAd = null
    }

    /**
     * 当 Activity 被暂停时调用。
     * 调用暂停的父类方法。
     *
     * @param owner 生命周期事件的 Activity。
     */
    override fun onPause(owner: LifecycleOwner) {
        // Forwards process-level pause to the base class through the observer registered in init.
        pause()
    }

    /**
     * 当 Activity 恢复时调用。
     * 调用恢复的父类方法。
     *
     * @param owner 生命周期事件的 Activity。
     */
    override fun onResume(owner: LifecycleOwner) {
        // Forwards process-level resume to the base class.
        resume()
    }

    /**
     * 根据广告 ID 显示已加载的广告。
     * 此方法会将广告内容添加到适当的布局容器中。
     *
     * @param adId    广告 ID。
     */
    override fun bindAdId(adId: String) {
        // An empty or null id is logged and ignored before any state is touched.
        if (TextUtils.isEmpty(adId)) {
            AppLogger.logErrorWithTag(AppLogger.TAG, StringDecoder.decode("", ""))
            return
        }
        // 判断广告加载状态
        if (AdShowManager.interstitialLoaded.getOrDefault(adId, false)) {
            // Gated by AdShowManager.interstitialLoaded keyed by adId, where unknown ids count as
            // not loaded, and prepareAd runs before the readiness check.
            prepareAd(adId)
            // 如果广告容器为空，则在当前 Activity 中创建广告容器
            if (container == null) {
                // The container is created only once, from the current activity. If that activity
                // is gone, container stays null and the display block below does nothing.
                val activityRef: WeakReference<Activity?> = SdkCore.currentActivity
                val activity: Activity? = activityRef.get()
                if (activity != null) {
                    // 创建广告容器并设置布局参数（居中底部）
                    container = FrameLayout(activity)
                    // The container spans the full width and wraps its height, and gravity pins it
                    // to the bottom centre.
                    val params = FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT
                    )
                    // 设置广告容器的对齐方式为底部中间
                    params.gravity = Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL
                    container?.layoutParams = params
                    // 初始化时将广告视图隐藏
                    container?.visibility = View.GONE
                }
            }
            // 如果广告存在，开始准备展示广告
            if (isAdReady()) {
                container?.let {
                    // Detached from any previous parent before it is re-added, since a View can
                    // have only one parent.
                    ViewRemover.removeFromParent(it)
                    var context: Activity? = null

                    // 根据广告单元判断广告展示的场景
                    if (adUnit == StringDecoder.decode("", "")) {
                        // One decoded unit id places the container into fl_ad_view of
                        // cachedObjectB. Every other unit goes into the content view of
                        // cachedObjectA, falling back to the current activity. If the chosen
                        // activity is null, nothing renders and pendingAd stays in place.
                        context = SdkCore.cachedObjectB.get() as Activity?
                        context?.findViewById<FrameLayout>(R.id.fl_ad_view)?.addView(it)
                    } else {
                        context = SdkCore.cachedObjectA.get() as Activity?
                        if (context != null) {
                            context.findViewById<FrameLayout>(android.R.id.content)?.addView(it)
                        } else {
                            // 回退到当前 Activity
                            context = SdkCore.currentActivity.get()
                            context?.findViewById<FrameLayout>(android.R.id.content)?.addView(it)
                        }
                    }
                    context?.let { ctx ->
                        // 初始化原生广告视图
                        val adView = customAdView?.also {
                            AppLogger.logDebugWithTag(AppLogger.TAG, StringDecoder.decode("", ""))
                        } ?: run {
                            AppLogger.logDebugWithTag(AppLogger.TAG, StringDecoder.decode("", ""))
                            // 创建自定义的原生广告视图绑定器
                            val binder = MaxNativeAdViewBinder.Builder(R.layout.wsdk_native_custom_ad_view)
                                // 设置广告视图的其他元素（如标题、描述等）
                                .setTitleTextViewId(R.id.title_text_view).setBodyTextViewId(R.id.body_text_view)
                                .setAdvertiserTextViewId(R.id.advertiser_text_view).setIconImageViewId(R.id.icon_image_view)
                                .setMediaContentViewGroupId(R.id.media_view_container)
                                .setOptionsContentViewGroupId(R.id.options_view)
                                .setStarRatingContentViewGroupId(R.id.star_rating_view)
                                .setCallToActionButtonId(R.id.cta_button).build()
                            MaxNativeAdView(binder, SdkCore.getApplication())
                        }
                        // 更新广告布局
                        updateLayout()
                        // 没有自定义广告视图时，使用原生广告加载器进行渲染
                        if (customAdView == null) {
                            // Only a freshly built view is rendered with pendingAd, while a view
                            // supplied by MAX is added as it is.
                            nativeAdLoader?.render(adView, pendingAd)
                        }
                        // 移除广告容器中的所有子视图并显示广告
                        ViewRemover.removeAllChildren(container!!)
                        // 显示广告容器
                        container?.visibility = View.VISIBLE
                        container?.addView(adView)
                        // 更新已展示的广告
                        shownAd = pendingAd
                        // Moving the ad to shownAd makes isAdReady false, so a second bindAdId
                        // shows nothing until another load completes.
                        pendingAd = null
                        // 如果广告ID不是特定ID，添加关闭按钮
                        if (StringDecoder.decode("", "") != adId) {
                            val adCloseView = ImageView(ctx).apply {
                                setImageResource(R.drawable.wsdk_icon_close)
                            }
                            // Example: at density 2.0 the close icon is 48×48 px with a 24 px top
                            // margin.
                            val paramsClose = FrameLayout.LayoutParams(
                                (ctx.resources.displayMetrics.density * 24f).toInt(),
                                (24f * ctx.resources.displayMetrics.density).toInt()
                            )
                            paramsClose.gravity = Gravity.TOP or Gravity.END
                            paramsClose.topMargin = (12 * ctx.resources.displayMetrics.density).toInt()
                            // The right margin mirrors the top margin, giving equal inset from the
                            // top-right corner.
                            paramsClose.rightMargin = paramsClose.topMargin
                            adCloseView.layoutParams = paramsClose
                            // Added after the ad view so it draws above it. The button is skipped
                            // for one decoded ad id.
                            container?.addView(adCloseView)
                            // 设置关闭按钮的点击事件，关闭广告
                            adCloseView.setOnClickListener { onCloseClicked(adId, it) }
                        }
                        // 启动广告展示
                        start2()
                    }
                }
            }
        } else {
            // Reached when the id is not marked loaded; the log message includes adId.
            AppLogger.logErrorWithTag(
                AppLogger.TAG,
                StringAppender.append("", "", StringBuilderResolver.resolve("", "", StringBuilder(), adId))
            )
        }
    }

    /**
     * 判断广告是否准备好展示。
     *
     * @return 如果广告加载完成且有效，返回 true。
     */
    override fun isAdReady(): Boolean {
        // Ready means a pending ad exists whose nativeAd is either null or not expired, so an ad
        // without a nativeAd object also counts as ready.
        val ad = pendingAd ?: return false
        val nativeAd = ad.nativeAd
        return !(nativeAd != null && nativeAd.isExpired)
    }

    /**
     * reportRevenue sets floorPrice to each impression's revenue, so later click reports carry
     * that value. It then sends the result with a random UUID to the current listener,
     * AdSdkManager.trackRevenue and AdRevenueReporter.
     */
    companion object {
        // 伴生对象，用于存放静态方法。

        /**
         * [reportRevenue] 方法
         *
         * 用于报告广告收益，将广告的收益信息传递给监听器，并进行广告事件跟踪。
         *
         * @param adManager [NativeAdManager] 管理器实例，用于更新底价和跟踪广告收益
         * @param ad        [MaxAd] 广告实例，包含广告的收益、网络名称等信息
         */
        private fun reportRevenue(adManager: NativeAdManager, ad: MaxAd) {
            // 1. 更新广告的底价
            adManager.floorPrice = ad.revenue

            // 2. 使用 [AdReportTracker] 跟踪广告结果
            adManager.listener?.trackAdResult(
                adManager.adUnit,             // 广告单元
                ad.networkName ?: StringDecoder.decode("", ""),   // 广告网络名称
                adManager.floorPrice,         // 底价
                ad.format.label ?: StringDecoder.decode("", ""), // 广告格式
                ad.placement ?: StringDecoder.decode("", ""),   // 广告位置
                UUID.randomUUID().toString()  // 唯一事件 ID
            )

            // 3. 跟踪广告收益数据
            AdSdkManager.trackRevenue(ad)

            // 4. 通过广告收益报告器进行跟踪
            AdRevenueReporter.reportMaxAd(StringDecoder.decode("", ""), ad)
        }

        /**
         * 处理关闭按钮的点击事件。
         *
         * @param adId 广告ID。
         * @param v    点击的视图。
         */
        private fun onCloseClicked(adId: String, v: View) {
            // Closing goes through AdShowManager with the bound adId rather than calling closeAd
            // directly; the clicked view is not used.
            AdShowManager.closeInterstitial(adId)
        }
    }
}
