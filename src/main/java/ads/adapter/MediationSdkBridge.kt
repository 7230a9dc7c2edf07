/*
 * Bridges the mediation layer to the AppLovin MAX SDK. showAd() starts initialization on a one-off
 * executor. startSdkInit() configures logging and the privacy and terms flow, then calls
 * initialize. onSdkInitialized() sets the shared flag, updates InterstitialManager, refreshes the
 * ad pool, starts an interstitial load and replays buffered events. The object also fans MAX
 * revenue out to Firebase and other reporters, forwards matching deep links to the SDK, and
 * returns a new loader for each ad format.
 */
package ads.adapter

import ad.display.AdLoader2
import ad.display.AdTracker
import ad.revenue.AdRevenueReporter
import ad.show.AdPool
import ad.show.InterstitialManager
import ad.show.SdkCore
import app.device.AppLogger
import app.util.ThinkingTracker
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import com.applovin.mediation.MaxAd
import com.applovin.sdk.AppLovinSdk
import com.applovin.sdk.AppLovinSdkConfiguration
import com.applovin.sdk.AppLovinSdkInitializationConfiguration
import com.google.firebase.analytics.analytics
import com.google.firebase.Firebase
import com.evlaLin.mediation.sdk.enums.SdkInitState
import java.util.concurrent.ConcurrentLinkedQueue
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

// 启动 SDK 初始化任务，从 SdkConfig 读取隐私政策和服务条款链接，要求 urlOfPrivacy 非空否则抛异常。
// 配置初始化参数：verboseLogging 跟随 debugMode，启用隐私政策与服务条款流程。
// SDK 初始化成功回调：标记 InitStatus=SUCCESS，刷新广告缓存，上报 ThinkingData 初始化结果，回放事件队列。
// 集成 Firebase Analytics 上报广告收入，支持 DeepLink 跳转处理。
object MediationSdkBridge : AdTracker() {
    /**
     * Set only in onSdkInitialized. It decides isAvailable() and whether trackEvent sends at once
     * or buffers.
     */
    private var sdkInitialized = false
    /**
     * trackEvent adds to this queue and onSdkInitialized drains it.
     */
    private val pendingEvents = ConcurrentLinkedQueue<AdInfo2>()

    override fun isAvailable(): Boolean {
        return sdkInitialized
    }

    /**
     * key is passed as the SDK key to the initialization builder; nothing is displayed here.
     */
    override fun showAd(activity: Activity, key: String) {
        AppLogger.logDebug(AppLogger.TAG, StringDecoder.StringDecoder.decode("", "")) // 初始化流程开始日志
        
        // A new executor is created per call and shut down at the end of startSdkInit, once
        // initialize has been invoked.
        val executor = Executors.newSingleThreadExecutor()
        executor.execute { 
            startSdkInit(key, activity, executor)
        }
    }

    private fun startSdkInit(key: String, activity: Activity?, executor: ExecutorService) {
        
        val initConfigBuilder = AppLovinSdkInitializationConfiguration.builder(key, activity)
        initConfigBuilder.setMediationProvider(StringDecoder.StringDecoder.decode("", ""))

        val sdkInstance = AppLovinSdk.getInstance(activity)
        val settings = sdkInstance.settings
        settings.setVerboseLogging(SdkCore.debugMode)
        
        // loadSdkConfig() is called twice, and a null config makes both URLs null.
        val termsUrl = SdkCore.loadSdkConfig()?.urlOfTerms
        val privacyUrl = SdkCore.loadSdkConfig()?.urlOfPrivacy

        settings.termsAndPrivacyPolicyFlowSettings.setEnabled(true)
        // A missing or blank privacy URL throws on the executor thread, so initialize is never
        // reached and sdkInitialized stays false.
        if (privacyUrl.isNullOrBlank()) {
            AppLogger.logError(AppLogger.TAG, StringDecoder.StringDecoder.decode("", "")) // 未配置隐私政策链接
            throw IllegalArgumentException(StringDecoder.StringDecoder.decode("", "")); // 隐私政策链接为空时抛出异常
        } else {
            settings.termsAndPrivacyPolicyFlowSettings.privacyPolicyUri = Uri.parse(privacyUrl)
        }
        
        // A missing terms URL is only logged; initialization still proceeds.
        if (termsUrl.isNullOrBlank()) {
            AppLogger.logError(AppLogger.TAG, StringDecoder.StringDecoder.decode("", ""))
        } else {
            settings.termsAndPrivacyPolicyFlowSettings.termsOfServiceUri = Uri.parse(termsUrl)
        }

        // onSdkInitialized is the completion callback, and the settings above are applied before
        // this call.
        sdkInstance.initialize(initConfigBuilder.build(), this::onSdkInitialized)
        executor.shutdown()
    }

    private fun onSdkInitialized(config: AppLovinSdkConfiguration) {
        InterstitialManager.strategyConfigs
        InterstitialManager.initState = SdkInitState.SUCCESS
        // Clears any previously recorded failure argument.
        InterstitialManager.initFailureArg = ""
        
        ThinkingTracker.trackResult(0, StringDecoder.StringDecoder.decode("", ""), "", true)
        sdkInitialized = true
        AppLogger.logDebug(AppLogger.TAG, StringDecoder.StringDecoder.decode("", "")) // SDK 初始化成功日志
        
        AdPool.adCache
        AdPool.refreshAdCache()
        
        // Starts an interstitial load as soon as the SDK is ready, with false as the second
        // argument.
        InterstitialManager.loadInterstitial(StringDecoder.StringDecoder.decode("", ""), false)
        
        // The queue is emptied into a local batch first, then sent in FIFO order. Anything offered
        // while draining is also picked up.
        if (!pendingEvents.isEmpty()) {
            val eventBatch = mutableListOf<AdInfo2>()
            while (pendingEvents.isNotEmpty()) {
                pendingEvents.poll()?.let { eventBatch.add(it) }
            }
            for (event in eventBatch) {
                trackEvent2(event.key, event.params)
            }
        }
    }

    @JvmStatic
    fun trackAdRevenue(ad: MaxAd) {
        // Builds one debug line from the network, ad unit, placement, format label and revenue,
        // ending with ';'.
        val logParams = StringBuilder()
        logParams.append(StringDecoder.StringDecoder.decode("", ""))
        logParams.append(ad.networkName)
        logParams.append(StringDecoder.StringDecoder.decode("", ""))
        logParams.append(ad.adUnitId)
        logParams.append(StringDecoder.StringDecoder.decode("", ""))
        logParams.append(ad.placement)
        logParams.append(StringDecoder.StringDecoder.decode("", ""))
        logParams.append(ad.format?.label)
        logParams.append(StringDecoder.StringDecoder.decode("", ""))
        logParams.append(ad.revenue)
        logParams.append(';')
        AppLogger.logDebug(AppLogger.TAG, logParams.toString()) // 广告收入日志

        val firebaseAnalytics = Firebase.analytics
        val revenueBundle = Bundle()
        val revenue = ad.revenue
        
        revenueBundle.putString(StringDecoder.StringDecoder.decode("", ""), StringDecoder.StringDecoder.decode("", ""))
        revenueBundle.putString(StringDecoder.StringDecoder.decode("", ""), ad.networkName)
        revenueBundle.putString(StringDecoder.StringDecoder.decode("", ""), ad.format.displayName)
        revenueBundle.putString(StringDecoder.StringDecoder.decode("", ""), ad.adUnitId)
        revenueBundle.putDouble(StringDecoder.StringDecoder.decode("", ""), revenue)
        revenueBundle.putString(StringDecoder.StringDecoder.decode("", ""), StringDecoder.StringDecoder.decode("", ""))
        
        // The same bundle is logged under two event names, so each impression produces two
        // Firebase events.
        firebaseAnalytics.logEvent(StringDecoder.StringDecoder.decode("", ""), revenueBundle)
        firebaseAnalytics.logEvent(StringDecoder.StringDecoder.decode("", ""), revenueBundle)
        
        // Revenue is also passed to AdTracker and AdRevenueReporter, so one paid callback reaches
        // three reporters.
        AdTracker.trackValue(revenue)
        AdRevenueReporter.reportMaxAd(StringDecoder.StringDecoder.decode("", ""), ad)
    }

    @JvmStatic
    fun handleDeepLink(intent: Intent?) {
        // Only an intent whose action equals this decoded constant is handled, and only when it
        // carries a data URI.
        if (StringDecoder.StringDecoder.decode("", "") == intent?.action) {
            val deepLinkUri = intent.data
            if (deepLinkUri != null) {
                AppLovinSdk.getInstance(SdkCore.requireApplication()).processDeepLink(deepLinkUri)
                AppLogger.logDebug(AppLogger.TAG, StringDecoder.StringDecoder.decode("", "") + deepLinkUri) // DeepLink 处理日志
            }
        }
    }

    // SDK 已初始化时直接上报；尚未开始初始化时暂存事件，最多保留 15 条
    @JvmStatic
    fun trackEvent(key: String, params: Map<String, Any>?) {
        if (sdkInitialized) {
            trackEvent2(key, params)
        } else if (SdkInitState.NONE == InterstitialManager.initState) {
            val queue = pendingEvents
            queue.offer(AdInfo2(key, params))
            // Caps the buffer at the newest 15: the 16th offer makes size 16, and poll() removes
            // the oldest entry.
            if (queue.size > 15) {
                queue.poll()
            }
        }
    }

    @JvmStatic
    fun trackEvent2(key: String, params: Map<String, Any>?) {
        // Any Exception from the SDK lookup or tracking is printed and swallowed, so callers never
        // see it.
        try {
            val sdkInstance = AppLovinSdk.getInstance(SdkCore.requireApplication())
            // Null params use the single-argument overload rather than an empty map.
            if (params == null) {
                sdkInstance.eventService.trackEvent(key)
            } else {
                sdkInstance.eventService.trackEvent(key, params)
            }
            AppLogger.logDebug(AppLogger.TAG,StringDecoder.StringDecoder.decode("", "") + key + StringDecoder.StringDecoder.decode("", "") + params)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Each getter builds a new loader per call, so state is never shared between returned
     * instances.
     */
    override fun getNativeAd(): AdLoader2 {
        return RewardedAdapter()
    }

    override fun getInterstitialAd(): AdLoader2 {
        return InterstitialAdWrapper()
    }

    override fun getBannerAd(): AdLoader2 {
        return NativeAdManager()
    }

    override fun getVideoAd(): AdLoader2 {
        return BannerAd()
    }

    override fun getSplashAd(): AdLoader2 {
        return AppOpenAdapter()
    }
}
