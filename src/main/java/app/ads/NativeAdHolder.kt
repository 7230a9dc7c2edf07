/*
 * Keeps one native ad through load, render and teardown, showing it in a FrameLayout at the bottom
 * of the current activity's content view. load() stores the placement and callback, defers the
 * very first request by five seconds, skips while LOADING, and otherwise starts NativeAdLoader on
 * an IO coroutine with the state set to LOADING. onLoadFailed is where a set pendingAd is inflated
 * into the native layout, shown and moved into displayedAd. loadNative hides the container and
 * destroys displayedAd, and lifecycle pause and resume pause and resume refresh.
 */
package app.ads

import ad.display.AdEventTracker
import ad.display.AdState
import ad.display.NativeAd2
import ad.show.InterstitialManager
import ad.show.MessageFormatter
import ad.show.SdkCore
import ad.show.StringAppender
import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RatingBar
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import strings.StringDecoder
import app.device.AppLogger
import app.util.ThreadUtils
import com.google.android.gms.ads.nativead.MediaView
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeAdView
import com.unity3d.ads.core.extensions.removeViewFromParent
import com.evlaLin.mediation.R
import com.evlaLin.mediation.sdk.enums.AdErrorCode
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * 原生广告持有者
 * 负责管理原生广告的加载、展示和生命周期
 */
class NativeAdHolder : NativeAd2(), DefaultLifecycleObserver {

    /** 已加载、等待展示的广告 */
    var pendingAd: NativeAd? = null
    
    /** 当前展示的广告 */
    var displayedAd: NativeAd? = null
    
    var placement: String = ""

    var adapterName = ""
    
    /** 是否首次请求 */
    var isFirstRequest = false

    /**
     * The container is built only when currentActivityRef holds an activity; otherwise it is not
     * created here, and the later container?. calls do nothing.
     */
    init {
        val context = SdkCore.application
        val activity = SdkCore.currentActivityRef.get()
        
        // 创建广告容器
        if (activity != null) {
            // The container starts GONE with a red background, MATCH_PARENT width and WRAP_CONTENT
            // height, centred at the bottom of the activity's content FrameLayout.
            container = FrameLayout(activity)
            val decorView = activity.findViewById<FrameLayout>(android.R.id.content)
            
            val params = FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT
            )
            // 底部居中
            params.gravity = Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL
            container?.layoutParams = params
            container?.visibility = View.GONE
            container?.setBackgroundColor(Color.RED)
            decorView?.addView(container)
        }
        
        // 在主线程启动初始化协程
        CoroutineScope(Dispatchers.Main).launch {
            // Lifecycle registration is launched on a Main-dispatcher coroutine, so it is not done
            // inside the constructor itself.
            LifecycleObserverRegistrar(this@NativeAdHolder).register()
        }
        
        // Setting isFirstRequest to true here makes the first load() call take the delayed path.
        isFirstRequest = true
    }

    /**
     * 销毁待展示的广告
     */
    override fun destroy() {
        // Only pendingAd is released here; displayedAd is released in loadNative.
        pendingAd?.destroy()
        pendingAd = null
    }

    override fun load(placement: String, callback: AdEventTracker?) {
        // timeoutMillis is set before the first-request check, so even the deferred first call
        // sets it.
        timeoutMillis = 30000L // 30秒超时
        pendingAdId = placement
        this.callback = callback

        // 首次请求延迟5秒
        if (isFirstRequest) {
            isFirstRequest = false
            // The first call clears the flag, posts retryLoad after 5000 ms and returns without
            // changing the load state; later calls go on to the normal path.
            ThreadUtils.mainHandler.postDelayed({ retryLoad() }, 5000L)
            return
        }

        // 防止重复加载
        if (loadState == AdState.LOADING) {
            // A call made while LOADING only logs and returns, but the callback assigned above has
            // already replaced the previous one.
            AppLogger.logDebug(
                AppLogger.TAG,
                StringDecoder.decode("", "")
            )
            return
        }

        // 清理现有资源
        stopRefresh()
        // Refresh is stopped and loadInBackground runs before the state becomes LOADING and
        // expireTime is stamped with the current time.
        loadInBackground()
        updateLoadState(AdState.LOADING)
        expireTime = System.currentTimeMillis()

        val activity = SdkCore.currentActivityRef.get()
        // Without an activity, the timer is cancelled, the state goes back to IDLE and error
        // 30000001 is reported through reportAdStep with 0 as its third argument.
        if (activity != null) {
            // 在IO线程加载广告
            CoroutineScope(Dispatchers.IO).launch {
                // The loader receives this holder, so its result comes back to this object; the
                // load runs on Dispatchers.IO.
                NativeAdLoader(activity, placement, callback, this@NativeAdHolder).load()
            }
        } else {
            cancelTimer()
            updateLoadState(AdState.IDLE)
            val errorCode = AdErrorCode.fromCode(30000001)
            callback?.reportAdStep(errorCode.message, errorCode.code, 0)
        }
    }

    override fun onLoadFailed(placement: String) {
        // An empty placement is only logged; nothing is reported to the callback.
        if (TextUtils.isEmpty(placement)) {
            AppLogger.logError(
                AppLogger.TAG,
                StringDecoder.decode("", "")
            )
            return
        }

        // The method goes on only when interstitialLoading maps this placement to true; a missing
        // key counts as false, and the method then logs and returns.
        val isTimeout = InterstitialManager.interstitialLoading.getOrDefault(placement, false)
        if (!isTimeout) {
            AppLogger.logError(
                AppLogger.TAG,
                MessageFormatter.format(
                    "", "",
                    StringAppender.append("", "", StringBuilder(), placement)
                )
            )
            return
        }

        // 移除旧广告
        updateErrorMessage(placement)

        // Rendering happens only while pendingAd is non-null; otherwise control drops to the
        // 10000003 error report at the end.
        if (isLoading()) {
            // The container is first detached from its current parent and then attached to an
            // activity chosen by errorMessage: fl_ad_view in the pending activity for one decoded
            // value, otherwise the content view of another activity.
            container?.let { decorView ->
                decorView.removeViewFromParent()

                // 获取父容器
                var parentView: Any?
                if (errorMessage == StringDecoder.decode("", "")) {
                    parentView = SdkCore.pendingActivityRef.get()
                    (parentView as? Activity)?.findViewById<FrameLayout>(R.id.fl_ad_view)
                        ?.addView(decorView)
                } else {
                    // lastActivityRef is preferred, and currentActivityRef is used only when
                    // lastActivityRef holds null.
                    parentView = SdkCore.lastActivityRef.get()
                    if (parentView != null) {
                        (parentView as Activity).findViewById<FrameLayout>(android.R.id.content)
                            ?.addView(decorView)
                    } else {
                        parentView = SdkCore.currentActivityRef.get()
                        (parentView as? Activity)?.findViewById<FrameLayout>(android.R.id.content)
                            ?.addView(decorView)
                    }
                }

                // This return leaves the whole onLoadFailed, because let is inline, so when there
                // is no context the container stays detached and no error is reported.
                val context = parentView as? Context ?: return
                
                // 加载原生广告布局
                val nativeAdView = ContextCompat.getSystemService(context, LayoutInflater::class.java)
                    ?.inflate(R.layout.wsdk_layout_native_admob, null) as NativeAdView

                // 设置广告视图元素
                nativeAdView.mediaView = nativeAdView.findViewById(R.id.ad_media)
                // Each asset view is registered on the NativeAdView before setNativeAd binds the
                // ad further down.
                nativeAdView.headlineView = nativeAdView.findViewById(R.id.ad_headline)
                nativeAdView.bodyView = nativeAdView.findViewById(R.id.ad_body)
                nativeAdView.callToActionView = nativeAdView.findViewById(R.id.ad_call_to_action)
                nativeAdView.iconView = nativeAdView.findViewById(R.id.ad_app_icon)
                nativeAdView.priceView = nativeAdView.findViewById(R.id.ad_price)
                nativeAdView.starRatingView = nativeAdView.findViewById(R.id.ad_stars)
                nativeAdView.storeView = nativeAdView.findViewById(R.id.ad_store)
                nativeAdView.advertiserView = nativeAdView.findViewById(R.id.ad_advertiser)

                nativeAdView.findViewById<TextView>(R.id.ad_headline).text = pendingAd?.headline

                // 设置媒体内容
                val mediaContent = pendingAd?.mediaContent
                mediaContent?.let {
                    (nativeAdView.mediaView as MediaView).setMediaContent(it)
                    val videoController = it.videoController
                    // Video lifecycle callbacks are attached only when the media content has
                    // video.
                    if (it.hasVideoContent()) {
                        videoController.setVideoLifecycleCallbacks(VideoLifecycleListener())
                    }
                }

                // 设置正文
                if (pendingAd?.body == null) {
                    // Missing text assets are set INVISIBLE so their space in the layout is kept,
                    // while a missing icon is set GONE and takes no space.
                    nativeAdView.findViewById<TextView>(R.id.ad_body).visibility = View.INVISIBLE
                } else {
                    nativeAdView.findViewById<TextView>(R.id.ad_body).visibility = View.VISIBLE
                    nativeAdView.findViewById<TextView>(R.id.ad_body).text = pendingAd?.body
                }

                // 设置CTA按钮
                if (pendingAd?.callToAction == null) {
                    nativeAdView.findViewById<TextView>(R.id.ad_call_to_action).visibility = View.INVISIBLE
                } else {
                    nativeAdView.findViewById<TextView>(R.id.ad_call_to_action).visibility = View.VISIBLE
                    nativeAdView.findViewById<TextView>(R.id.ad_call_to_action).text = pendingAd?.callToAction
                }

                // 设置图标
                if (pendingAd?.icon == null) {
                    nativeAdView.findViewById<ImageView>(R.id.ad_app_icon).visibility = View.GONE
                } else {
                    nativeAdView.findViewById<ImageView>(R.id.ad_app_icon).setImageDrawable(pendingAd?.icon?.drawable)
                    nativeAdView.findViewById<ImageView>(R.id.ad_app_icon).visibility = View.VISIBLE
                }

                // 设置价格
                if (pendingAd?.price == null) {
                    nativeAdView.findViewById<TextView>(R.id.ad_price).visibility = View.INVISIBLE
                } else {
                    nativeAdView.findViewById<TextView>(R.id.ad_price).visibility = View.VISIBLE
                    nativeAdView.findViewById<TextView>(R.id.ad_price).text = pendingAd?.price
                }

                // 设置商店
                if (pendingAd?.store == null) {
                    nativeAdView.findViewById<TextView>(R.id.ad_store).visibility = View.INVISIBLE
                } else {
                    nativeAdView.findViewById<TextView>(R.id.ad_store).visibility = View.VISIBLE
                    nativeAdView.findViewById<TextView>(R.id.ad_store).text = pendingAd?.store
                }

                // 设置星级评分
                if (pendingAd?.starRating == null) {
                    nativeAdView.findViewById<RatingBar>(R.id.ad_stars).visibility = View.INVISIBLE
                } else {
                    // The !! follows a null check on the same property in the if just above.
                    nativeAdView.findViewById<RatingBar>(R.id.ad_stars).rating = pendingAd?.starRating!!.toFloat()
                    nativeAdView.findViewById<RatingBar>(R.id.ad_stars).visibility = View.VISIBLE
                }

                // 设置广告主
                if (pendingAd?.advertiser == null) {
                    nativeAdView.findViewById<TextView>(R.id.ad_advertiser).visibility = View.INVISIBLE
                } else {
                    nativeAdView.findViewById<TextView>(R.id.ad_advertiser).text = pendingAd?.advertiser
                    nativeAdView.findViewById<TextView>(R.id.ad_advertiser).visibility = View.VISIBLE
                }

                // 应用广告数据
                pendingAd?.let {
                    // updateLayout runs first, then setNativeAd binds the ad, any previous content
                    // is removed from the container, and the container is made visible.
                    updateLayout()
                    nativeAdView.setNativeAd(it)
                    container?.removeAllViews()
                    container?.addView(nativeAdView)
                    container?.visibility = View.VISIBLE
                    // Ownership moves from pendingAd to displayedAd, so isLoading() becomes false
                    // and a repeated call does not render again; loadNative later destroys
                    // displayedAd.
                    displayedAd = pendingAd
                    pendingAd = null

                    // 添加关闭按钮（部分广告位不显示）
                    if (StringDecoder.decode("", "") != placement) {
                        val closeButton = ImageView(context)
                        closeButton.setImageResource(R.drawable.wsdk_icon_close)
                        // The button is 24 dp square, computed as 24 × density, so 72 px at
                        // density 3.0; the top and right margins are 12 dp, which is 36 px at 3.0.
                        val buttonSize = 24f
                        val buttonParams = FrameLayout.LayoutParams(
                            (buttonSize * (parentView as Activity).resources.displayMetrics.density).toInt(),
                            (buttonSize * (parentView as Activity).resources.displayMetrics.density).toInt()
                        )
                        buttonParams.gravity = Gravity.TOP or Gravity.END
                        buttonParams.topMargin = (12 * (parentView as Activity).resources.displayMetrics.density).toInt()
                        buttonParams.rightMargin = buttonParams.topMargin
                        closeButton.layoutParams = buttonParams
                        container?.addView(closeButton)
                        closeButton.setOnClickListener {
                            // A tap calls InterstitialManager.cancelLoad for this placement
                            // instead of hiding the view here.
                            InterstitialManager.cancelLoad(placement)
                        }
                    }
                }
                // This return skips the error report below after a successful render.
                return
            }
        }
        // This is reached when no pending ad is waiting, and it reports error 10000003.
        callback?.let {
            it.reportAdError(errorMessage, AdErrorCode.fromCode(10000003))
        }
    }

    override fun loadNative(placement: String) {
        // Teardown clears and hides the container, stops refresh, destroys displayedAd, sets IDLE
        // and reports a close with reward false.
        container?.removeAllViews()
        container?.visibility = View.GONE
        stopRefresh()
        
        displayedAd?.destroy()
        displayedAd = null
        updateLoadState(AdState.IDLE)
        callback?.reportAdClosed(errorMessage, false)
    }

    override fun onPause(owner: LifecycleOwner) {
        pauseRefresh()
    }

    override fun onResume(owner: LifecycleOwner) {
        // The qualified super call chooses DefaultLifecycleObserver's onResume before refresh
        // resumes.
        super<DefaultLifecycleObserver>.onResume(owner)
        resumeRefresh()
    }

    /**
     * true means a fetched ad is waiting to be shown, not that a request is in flight.
     */
    override fun isLoading(): Boolean = pendingAd != null
}
