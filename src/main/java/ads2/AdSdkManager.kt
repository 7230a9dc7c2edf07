/*
 * Acts as the single entry point that starts the AppLovin SDK, hands out the ad managers, and
 * reports ad revenue and custom events. showAd moves SDK setup onto a one-off background thread,
 * and the SDK's completion callback, onSdkInitialized, marks the object ready, starts ad loading
 * and replays events queued during cold start. Until then trackOrQueueEvent keeps up to 15 events
 * in pendingEvents, and afterwards it sends them straight to AppLovin's event service. Revenue
 * goes out through trackAdRevenue (Adjust, the Facebook logger and a stored running total) and
 * through trackRevenueToFirebase.
 */
package ads2

import ad.callbacks.AdManager
import ad.callbacks.AdPlacement
import ad.callbacks.SdkCore
import ad.callbacks.SdkStatus
import ad.core.AdRevenueTracker
import analytics.FacebookEventLogger
import app.device.AppLogger
import app.device.MmkvStorage
import app.device.ThinkingAnalyticsHelper
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.view.Window
import codec.StringDecoder
import com.adjust.sdk.Adjust
import com.adjust.sdk.AdjustAdRevenue
import com.applovin.mediation.MaxAd
import com.applovin.sdk.AppLovinSdk
import com.applovin.sdk.AppLovinSdkConfiguration
import com.applovin.sdk.AppLovinSdkInitializationConfiguration
import com.google.firebase.Firebase
import com.google.firebase.analytics.analytics
import com.tencent.mmkv.MMKV
import com.evlaLin.mediation.sdk.enums.SdkInitState
import java.util.concurrent.ConcurrentLinkedQueue
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/** 广告加载入口-单例 */
object AdSdkManager: AdRevenueTracker() {

    /**
     * Holds events received before the SDK is ready; trackOrQueueEvent caps it at 15, and
     * onSdkInitialized drains it.
     */
    private val pendingEvents = ConcurrentLinkedQueue<AdRequestKey>() // 线程安全的队列
    /**
     * Set to true only in the SDK init callback; it decides whether events are sent or queued, and
     * isReady reports it.
     */
    private var sdkInitialized = false

    /**
     * Each getter builds a new manager on every call rather than returning a shared one.
     */
    override fun getPrimaryAd() = BannerAdManager()
    override fun getBackupAd() = InterstitialAdController()
    override fun getFallbackAd() = NativeAdManager()
    override fun getInterstitialAd() = AppOpenAdProvider()
    override fun getRewardAd() = RewardedAdProvider()

    override fun isReady() = sdkInitialized

    /** 初始化 AppLovin SDK */
    override fun showAd(activity: Activity, sdkKey: String) {
        val message = StringDecoder.decode("", "")
        AppLogger.logDebugWithTag(AppLogger.tag, message)
        // A dedicated single thread runs the setup so the caller is not blocked; initAppLovin
        // shuts it down after handing off to the SDK.
        val executor = Executors.newSingleThreadExecutor()
        executor.execute { initAppLovin(sdkKey, activity, executor) }
    }

    /**
     * Configures and starts the AppLovin SDK on the background thread. A blank privacy URL throws
     * before initialize is reached, so the callback never runs and the object stays not ready; a
     * blank terms URL is only logged.
     */
    private fun initAppLovin(sdkKey: String, activity: Activity, executor: ExecutorService) {
        val init = AppLovinSdkInitializationConfiguration.builder(sdkKey).apply {
            with(StringDecoder.decode("", "")) {
                setMediationProvider(this)
            }
        }
        val sdk = AppLovinSdk.getInstance(activity)
        val sett =  sdk.settings
        // Verbose SDK logging follows the app's debug flag.
        sett.setVerboseLogging(SdkCore.debugMode)

        // 配置条款与隐私政策流程，隐私政策地址必填
        val termsUrl = SdkCore.sdkConfig?.urlOfTerms
        val privacyUrl = SdkCore.sdkConfig?.urlOfPrivacy
        sett.termsAndPrivacyPolicyFlowSettings.setEnabled(true)

        if (privacyUrl.isNullOrBlank()) {
            val s = StringDecoder.decode("", "")
            AppLogger.logErrorWithTag(AppLogger.tag, s)
            throw IllegalArgumentException(StringDecoder.decode("", ""))
        }
        sett.termsAndPrivacyPolicyFlowSettings.setPrivacyPolicyUri(Uri.parse(privacyUrl))
        if (!termsUrl.isNullOrBlank()) {
            sett.termsAndPrivacyPolicyFlowSettings.setTermsOfServiceUri(Uri.parse(termsUrl))
        }
        else {
            val s = StringDecoder.decode("", "")
            AppLogger.logErrorWithTag(AppLogger.tag, s)
        }

        // The completion callback receives the SDK configuration and continues in
        // onSdkInitialized.
        sdk.initialize(init.build()){onSdkInitialized(activity, it)}
        // Shutdown lets the running task finish but accepts no new tasks.
        executor.shutdown()
    }

    /**
     * Records success, marks the object ready, starts loading ads, and then replays any queued
     * events.
     */
    private fun onSdkInitialized(activity: Activity, configuration: AppLovinSdkConfiguration) {
        // 初始化成功
        // 设置初始化状态
        SdkStatus.initState = SdkInitState.SUCCESS
        SdkStatus.sdkStateDetail = ""
        // 埋点：SDK 初始化状态
        ThinkingAnalyticsHelper.reportEventWithState(0, StringDecoder.decode("", ""), "", true)

        // Set before the queue is replayed, so trackOrQueueEvent sends each replayed event instead
        // of queueing it again.
        sdkInitialized = true
        AppLogger.logDebugWithTag(AppLogger.tag, StringDecoder.decode("", ""))
        AdManager.loadAds()
        val w: Window? = activity.window
        val decor: View? = w?.decorView
        // Posting to the decor view runs applySdkDefaults on the UI thread; if the activity has no
        // window, this step is skipped.
        decor?.post { applySdkDefaults() }

        if (pendingEvents.isNotEmpty()) {
            // 先取出队列中的全部事件，再逐条上报
            val toReport = mutableListOf<AdRequestKey>()
            // Moving the queue into a list first empties it, so the replay works on a fixed
            // snapshot.
            while (pendingEvents.isNotEmpty()) {
                pendingEvents.poll()?.let { toReport.add(it) }
            }
            toReport.forEach { trackOrQueueEvent(it.key, it.params) }
        }
    }


    // 初始化完成后在界面线程中执行
    private fun applySdkDefaults() {
        SdkStatus.notifyState(StringDecoder.decode("", ""), false)
    }


    /** Adjust广告收益 */
    fun trackAdRevenue(adType: Int, adUnitId: String, networkName: String, revenue: Double, currency: String,
        revenueType: String, displayName: String) {
        // 按广告类型累加计数
        val countKey = StringDecoder.decode("", "") + adType
        // Per-ad-type counter: a stored 4 for this type becomes 5, and a missing value starts from
        // 0 and becomes 1.
        val count = MmkvStorage.getInt(countKey, 0) + 1
        MmkvStorage.putInt(StringDecoder.decode("", "") + adType, count)
        // Builds one Adjust revenue record with network, unit, placement, and callback and partner
        // parameters, then sends it.
        val k1 = AdjustAdRevenue(StringDecoder.decode("", ""))
        k1.setRevenue(revenue, StringDecoder.decode("", ""))
        k1.setAdRevenueNetwork(networkName)
        k1.setAdRevenueUnit(adUnitId)
        k1.setAdRevenuePlacement(revenueType)
        k1.addCallbackParameter(StringDecoder.decode("", ""), displayName)
        k1.addCallbackParameter(StringDecoder.decode("", ""), AdPlacement.nameFor(adType))
        k1.addPartnerParameter(StringDecoder.decode("", ""), currency)
        k1.addPartnerParameter(StringDecoder.decode("", ""), adUnitId)

        Adjust.trackAdRevenue(k1)
        FacebookEventLogger.logEvent(adType, revenue)
        // 累计总收益
        val total = MmkvStorage.getTotalRevenue() + revenue
        val mmkv: MMKV? = MmkvStorage.mmkv
        mmkv?.encode(MmkvStorage.totalRevenueKey, total)

    }


    //region MaxAd 上报
    fun trackRevenueToFirebase(ad: MaxAd) {
        // Builds a one-line debug summary of the ad's network, unit, placement, format and
        // revenue.
        val k1 = StringBuilder()
            .append(StringDecoder.decode("", "")).append(ad.networkName)
            .append(StringDecoder.decode("", "")).append(ad.adUnitId)
            .append(StringDecoder.decode("", "")).append(ad.placement)
            .append(StringDecoder.decode("", "")).append(ad.format?.label)
            .append(StringDecoder.decode("", "")).append(ad.revenue)
            .append(';').toString()

        AppLogger.logDebugWithTag(AppLogger.tag, k1)
        val firebaseAnalytics = Firebase.analytics
        val k2 = Bundle()
        val revenue = ad.revenue
        k2.putString(StringDecoder.decode("", ""), StringDecoder.decode("", ""))
        k2.putString(StringDecoder.decode("", ""), ad.networkName)
        k2.putString(StringDecoder.decode("", ""), ad.format.displayName)
        k2.putString(StringDecoder.decode("", ""), ad.adUnitId)
        k2.putDouble(StringDecoder.decode("", ""), revenue)
        k2.putString(StringDecoder.decode("", ""), StringDecoder.decode("", ""))

        // The same bundle is passed to two logEvent calls.
        firebaseAnalytics.logEvent(StringDecoder.decode("", ""), k2)
        firebaseAnalytics.logEvent(StringDecoder.decode("", ""), k2)

        // The revenue is also forwarded to the shared revenue tracker.
        AdRevenueTracker.reportRevenue(revenue)

    }
    //endregion


    fun trackOrQueueEvent(key: String, params: LinkedHashMap<String, Any>?){
        // When ready, the event is sent now; when not ready, it is queued only while no init
        // attempt is recorded, and dropped otherwise.
        if (sdkInitialized) {
            trackEvent2(key, params)
        } else {
            // 冷启动期间接收：最多保留最近 15 条
            if (SdkInitState.NONE == SdkStatus.initState) {
                pendingEvents.offer(AdRequestKey(key, params))
                // Keeps the newest 15: the 16th offer makes the size 16, so the oldest is polled
                // out and 15 remain.
                if (pendingEvents.size > 15) {
                    pendingEvents.poll()   // 丢弃最旧的那条
                }
            }
            // 其他初始化状态下直接丢弃
        }
    }


    /**
     * Passes a matching deep link to AppLovin; intents with another action or no data URI are
     * ignored.
     */
    fun handleDeepLink(intent: Intent?) {
        // 参数检查
        if (StringDecoder.decode("", "") != intent?.action) return
        val data = intent?.data ?: return

        val sdk = AppLovinSdk.getInstance(SdkCore.getAppContext())
        //处理 AppLovin 的深度链接
        sdk.processDeepLink(data)
        val message = StringDecoder.decode("", "") + data
        AppLogger.logDebugWithTag(AppLogger.tag, message)
    }


    //region 自定义埋点
    fun trackEvent2(name: String, params: Map<String, Any>?) {
        // Failures from the event service are caught and printed, so callers never see an
        // exception.
        try {
            val sdk = AppLovinSdk.getInstance(SdkCore.getAppContext())
            // A null map uses the name-only overload.
            if (params == null) {
                sdk.eventService.trackEvent(name)
            } else {
                sdk.eventService.trackEvent(name, params)
            }
            val message = StringDecoder.decode("", "") + name + StringDecoder.decode("", "") + params
            AppLogger.logDebugWithTag(AppLogger.tag, message)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


    //endregion 自定义埋点
}
