/*
 * A singleton facade that a host app calls for ads, billing, Google sign-in, attribution values,
 * locale, vibration and lifecycle events; nearly every method forwards to shared singletons such
 * as SdkCore, PurchaseTracker, LoginManager, MmkvStorage and Vibrations, so every caller works on
 * their state. init has to run on the main thread for SdkCore to start, and registerSdkListener,
 * which is also main-thread only, stores the listener and activity and then starts strategy
 * loading and consent setup. getGaId and the vibration methods return early until
 * SdkCore.initialized is true. Purchases and subscriptions go through PurchaseTracker.config and
 * report readiness failures through SdkCore.listener, while the host activity must forward
 * onActivityResult and onRequestPermissionsResult for sign-in and permission results to arrive.
 */
package com.evlaLin.mediation.sdk

import app.purchase.PurchaseTracker
import app.ads.requestUnAckOrders
import app.ads.sendAck
import strings.StringDecoder
import ad.callbacks.ActivityStrings
import ad.show.InterstitialManager
import ad.callbacks.IntBuilder
import ad.callbacks.ParamStrings
import ad.show.ConsentInitAction
import ad.show.SdkCore
import ad.callbacks.StringWithSuffix
import ads.adapter.MediationSdkBridge
import signin.CredentialRequester
import app.strategy.AdStrategyManager
import app.strategy.InitWaitTask
import app.strategy.StrategyLoader
import app.ads.LoginManager
import app.strategy.NetworkMonitor
import app.device.ScreenUtils
import app.device.Vibrations
import app.device.LocaleManager
import app.device.AppLogger
import app.device.MmkvStorage
import app.device.GsonUtils
import app.util.DeviceIdentity
import app.util.ThinkingTracker

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.util.Log

import com.facebook.FacebookSdk
import com.facebook.appevents.AppEventsLogger
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.tasks.Task
import com.google.gson.GsonBuilder
import com.evlaLin.mediation.R
import com.evlaLin.mediation.sdk.bean.BillingCode
import com.evlaLin.mediation.sdk.bean.WCallback
import com.evlaLin.mediation.sdk.enums.AdBanType
import com.evlaLin.mediation.sdk.enums.BannerPosition
import com.evlaLin.mediation.sdk.enums.ErrorType
import com.evlaLin.mediation.sdk.enums.LoginState
import com.evlaLin.mediation.sdk.enums.MaxResourceType
import com.evlaLin.mediation.sdk.enums.NativePosition
import com.evlaLin.mediation.sdk.enums.SupportState
import com.evlaLin.mediation.sdk.models.ProductInfo
import com.evlaLin.mediation.sdk.models.PurchaseInfo

import java.lang.ref.SoftReference

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

/**
 * A Kotlin object with no fields of its own; every value it reads or writes belongs to the other
 * singletons, so calls from any screen see the same state.
 */
object EvlaLinSdk {
    /**
     * 确认购买
     */
    fun ackPurchase(purchaseToken: String) {
        // The token leaves purchasesByToken on the calling thread before the ack is sent, so the
        // map no longer holds it even while the IO coroutine is still pending; the coroutine is
        // never awaited or cancelled, and an ack failure does not reach the caller.
        PurchaseTracker.purchasesByToken.remove(purchaseToken)
        CoroutineScope(Dispatchers.IO).launch {
            sendAck(purchaseToken)
        }
    }

    /**
     * 清除sdk所有数据
     */
    fun cleanSdkLocalData(callback: WCallback<String>) {
        // Nothing is returned here; the outcome of SdkCore.logoutGooglePlay is delivered only
        // through callback.
        SdkCore.logoutGooglePlay(callback)
    }

    /**
     * 复制到剪切板
     */
    fun copyToClipboard(content: String) {
        // Hands content unchanged to SdkCore.loadRewardVideo and returns nothing.
        SdkCore.loadRewardVideo(content)
    }

    fun getAdgroup(): String {
        return SdkCore.adjustAdgroup
    }

    /**
     * Reads SdkCore.adjustCreative, whereas getCreative below reads adjustCreative2.
     */
    fun getCampaign(): String {
        return SdkCore.adjustCreative
    }

    fun getCountryCode(): String {
        AppLogger.logDebugWithTag(AppLogger.tag, StringDecoder.decode("", ""))
        // MMKV lookup with an empty default, so the result is "" when no code has been stored.
        val retCode = MmkvStorage.getString(StringDecoder.decode("", ""), "")
        return retCode
    }

    fun getCreative(): String {
        return SdkCore.adjustCreative2
    }

    /**
     * 返回 GAID
     */
    fun getGaId(): String {
        AppLogger.logDebugWithTag(AppLogger.tag, StringDecoder.decode("", ""))
        // Before SdkCore is initialized this returns "" without asking DeviceIdentity, and a null
        // token returns "" too, so callers cannot tell the two cases apart.
        if (!SdkCore.initialized) {
            AppLogger.logDebugWithTag(AppLogger.tag, StringDecoder.decode("", ""))
            return ""
        }
        return DeviceIdentity.getDeviceToken() ?: ""
    }

    /**
     * 获取当前谷歌登陆状态
     */
    fun getGpLoginState(): LoginState {
        AppLogger.logDebugWithTag(AppLogger.tag, StringDecoder.decode("", ""))
        return LoginManager.loginState
    }

    fun getInstallDays(): Int {
        AppLogger.logDebugWithTag(AppLogger.tag, StringDecoder.decode("", ""))
        // The day count is computed entirely by LoginManager.getDaysSinceSaved, with no
        // initialization check here.
        return LoginManager.getDaysSinceSaved()
    }

    fun getNetwork(): String {
        // adjustNetwork is nullable, and null becomes "".
        return SdkCore.adjustNetwork ?: ""
    }

    /**
     * 获取这个用户总的充值美元
     */
    fun getPayTotalDollars(): Float {
        AppLogger.logDebugWithTag(AppLogger.tag, StringDecoder.decode("", ""))
        val key = StringDecoder.decode("", "")
        val mmkv = MmkvStorage.mmkv
        // If MMKV is not open yet, 0.0f comes back, the same value decodeFloat returns when no
        // total is stored.
        if (mmkv != null) {
            return mmkv.decodeFloat(key, 0.0f)
        }
        return 0.0f
    }

    fun getProductList(): List<ProductInfo> {
        // A snapshot of the cache values in the map's iteration order; changes to the cache later
        // do not alter the returned list.
        return PurchaseTracker.productInfoCache.values.toList()
    }

    fun getPurchaseInfoList(): List<PurchaseInfo> {
        val list = ArrayList<PurchaseInfo>()
        val inAppPurchases = PurchaseTracker.listeners
        // Entries from listeners come first, then pendingPurchases; the emptiness checks only skip
        // empty addAll calls, and an entry in both sources appears twice.
        if (!inAppPurchases.isEmpty()) {
            list.addAll(inAppPurchases)
        }
        val subscriptionPurchases = PurchaseTracker.pendingPurchases
        if (!subscriptionPurchases.isEmpty()) {
            list.addAll(subscriptionPurchases)
        }
        return list
    }

    fun getSDKVersionName(context: Context): String {
        // The version comes from a string resource, so a Context is needed only for resource
        // access.
        return context.getString(R.string.wonder_os_google_version)

    }

    /**
     * google 登陆操作
     */

    fun googleLogin() {
        SdkCore.signInGooglePlay()
    }

    /**
     * hideAllBanner, hideAllNative, hideBannerAd and hideNative each call one SdkCore method
     * (cancelLoadingTimer, loadAdjustInfo, logInterstitialEvent, showInterstitialAd), so their
     * effect is whatever those methods do.
     */
    fun hideAllBanner() {
        SdkCore.cancelLoadingTimer()
    }

    fun hideAllNative() {
        SdkCore.loadAdjustInfo()
    }
    // 关闭 banner ad
    fun hideBannerAd(adScene: String) {
        SdkCore.logInterstitialEvent(adScene)
    }
    // 关闭 native ad
    fun hideNative(adScene: String) {
        SdkCore.showInterstitialAd(adScene)
    }
    /**
     * 初始化 SDK
     */
    fun init(application: Application) {
        // The application is stored from any thread so requireApplication can return it, but
        // SdkCore.init runs only on the main looper; an off-main call leaves initialized
        // unchanged, and the gated methods keep returning early.
        SdkCore.application = application
        if (Looper.myLooper() == Looper.getMainLooper()) {
            SdkCore.init(application)
        }
    }

    fun initFirebaseMessage(activity: Activity, messageIntent: Intent) {
        // Only the intent is kept, in SdkCore.pushIntent; the activity argument is not used.
        SdkCore.pushIntent = messageIntent
    }

    // 查询非消耗型商品是否已购买
    fun isNonConsumablePurchased(productId: String): Boolean {
        // The MMKV key is built from productId, and a product never stored reads as false.
        val key = StringWithSuffix.buildStringWith("", "", StringBuilder(), productId)
        return MmkvStorage.getBoolean(key, false)
    }
    // 根据不同类型判断是否去广告
    fun isRemoveAd(adBanType: AdBanType): Boolean {
        return SdkCore.isAdTypeEnabled(adBanType)
    }

    fun isShortDevice(activity: Activity): Boolean {
        AppLogger.logDebugWithTag(AppLogger.tag, ActivityStrings.checkActivityString("", "", activity, "", ""))
        // The answer comes straight from ScreenUtils.checkTallScreen; the activity is also passed
        // into the log message.
        return ScreenUtils.checkTallScreen(activity)
    }

    fun isSubscribeValid(productId: String): Boolean {
        // A plain membership test of productId in knownOrderIds, with no expiry check here.
        return PurchaseTracker.knownOrderIds.contains(productId)
    }

    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // 1001 为谷歌登录的请求码
        if (requestCode != 1001) {
            return
        }
        val signedInAccountFromIntent: Task<GoogleSignInAccount> = GoogleSignIn.getSignedInAccountFromIntent(data)
        try {
            // getResult throws ApiException for a failed sign-in; a null account or id throws
            // IllegalArgumentException, which the generic catch turns into an onFailure call.
            val account = signedInAccountFromIntent.getResult(ApiException::class.java)
            val id = account?.id ?: throw IllegalArgumentException(StringDecoder.decode("", ""))
            Log.d(StringDecoder.decode("", ""), StringDecoder.decode("", "") + id)
            CredentialRequester.onSuccess?.invoke(id)
        } catch (e: ApiException) {
            Log.w(StringDecoder.decode("", ""), StringDecoder.decode("", "") + e.statusCode, e)
            CredentialRequester.onFailure?.invoke(e)
        } catch (e: Exception) {
            Log.e(StringDecoder.decode("", ""), StringDecoder.decode("", ""), e)
            CredentialRequester.onFailure?.invoke(e)
        } finally {
            // Both callbacks are cleared after success or failure, so each pair fires at most
            // once; a later result with no new callbacks invokes nothing.
            CredentialRequester.onSuccess = null
            CredentialRequester.onFailure = null
        }
    }
    // SDK 被销毁了
    fun onDestroy() {
        AppLogger.logDebugWithTag(AppLogger.tag, StringDecoder.decode("", ""))
        SdkCore.loadingTimer?.cancel()
        val billingManager = PurchaseTracker
        // Billing teardown runs only while paused is true, the flag purchase and subscribe need
        // before launching a flow; config!! throws if paused is true and config is null.
        if (billingManager.paused) {
            val billingManager2 = billingManager.config!!
            billingManager2.billingClient?.let {
                // endConnection is called only on a ready client, but the billing scope is
                // cancelled either way, stopping its coroutines.
                if (it.isReady) {
                    billingManager2.logDebug(StringDecoder.decode("", ""))
                    it.endConnection()
                }
            }
            billingManager2.scope.cancel()
        }
        NetworkMonitor.unregister()
        val vibrator = Vibrations.vibrator
        if (vibrator != null) {
            vibrator.cancel()
            // Clearing the reference after cancel makes a later vibrateCancel a no-op until
            // Vibrations sets a vibrator again.
            Vibrations.vibrator = null
        }
    }

    fun onNewIntent(intent: Intent) {
        AppLogger.logDebugWithTag(AppLogger.tag, StringDecoder.decode("", ""))
        // Push handling runs before deep-link handling, the same order registerSdkListener uses
        // for the launch intent.
        SdkCore.handlePushIntent(intent)
        MediationSdkBridge.handleDeepLink(intent)
    }

    /**
     * onPause and onResume have empty bodies, so these lifecycle events reach nothing else.
     */
    fun onPause(activity: Activity) {

    }

    /**
     * Handle the system permission request.
     */
    fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        // Only request code 999 is handled; results for other codes are ignored with no tracking
        // update.
        if (999 == requestCode) {
            if (grantResults.size != 0) {
                // Only the first entry decides, and 0 is PackageManager.PERMISSION_GRANTED; an
                // empty array, as from a cancelled request, falls through and records false.
                if (0 == grantResults[0]) {
                    ThinkingTracker.updateUserSetting(true)
                    AppLogger.logDebugWithTag(AppLogger.tag, StringDecoder.decode("", ""))
                    return
                }
            }

            AppLogger.logDebugWithTag(AppLogger.tag, StringDecoder.decode("", ""))
            ThinkingTracker.updateUserSetting(false)
        }
    }

    fun onResume(activity: Activity) {

    }

    // 展示自己游戏的应用商店
    fun openGameAppStore() {
        SdkCore.openStorePage()
    }
    // 购买 inapp 商品
    fun purchase(activity: Activity, productId: String) {
        // Debounce shared with subscribe through SdkCore.startTime: subscribe at t=1000 ms, then
        // purchase at t=1500 gives 500 < 800 and is dropped with no listener callback, but at
        // t=1900 it goes ahead; startTime is updated only by accepted calls, so dropped calls do
        // not extend the window.
        if (System.currentTimeMillis() - SdkCore.startTime < 800) {
            AppLogger.logDebugWithTag(AppLogger.tag, StringDecoder.decode("", ""))
            return
        }
        SdkCore.startTime = System.currentTimeMillis()
        AppLogger.logDebugWithTag(
            AppLogger.tag,
            StringWithSuffix.buildStringWith(
                "",
                "",
                StringBuilder(),
                productId
            )
        )
        // The loading dialog appears before the readiness check and is dismissed on the not-ready
        // path.
        SdkCore.showLoadingDialog()

        val billingManager = PurchaseTracker
        // With paused false, billing counts as not ready: onPurchaseFail gets code 100000 and
        // CLIENT_NOT_READY, and nothing is reported if no listener is registered.
        if (!billingManager.paused) {
            SdkCore.dismissLoadingDialog()
            val errorType: String = ErrorType.CLIENT_NOT_READY.toString()
            val msg = BillingCode.getMessageByCode(100000)
            SdkCore.listener?.onPurchaseFail(productId, 100000, errorType, msg)
            SdkCore.dismissLoadingDialog()
            return
        }
        // sessionId holds productId before the flow is launched.
        billingManager.sessionId = productId
        val billingManager2 = billingManager.config!!
        ThinkingTracker.trackFlag(productId, false)
        // In-app products launch with an empty offer token; subscribe passes the caller's
        // offerToken.
        billingManager2.launchPurchaseFlow(activity, productId, "")
        // verifyPendingTargets runs right after the launch call returns, not after the user
        // finishes the flow.
        PurchaseTracker.verifyPendingTargets()
    }
    // 注册 SDK 回调监听器
    fun registerSdkListener(activity: Activity, listener: EvlaLinSdkListener) {
        // The activity is stored before the thread check, so even an off-main call updates it; the
        // soft reference lets the activity be collected.
        SdkCore.currentActivityRef = SoftReference<Activity?>(activity)
        // The listener is set only on the main thread; any other thread just logs below and
        // returns.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            SdkCore.listener = listener
            // A call made before SdkCore is initialized keeps the listener and activity but skips
            // all the setup below.
            if (!SdkCore.initialized) {
                AppLogger.logDebugWithTag(AppLogger.tag, StringDecoder.decode("", ""))
                return
            }
            SdkCore.currentActivityRef = SoftReference<Activity?>(activity)
            AppLogger.logDebugWithTag(AppLogger.tag, StringDecoder.decode("", ""))
            // A Facebook logger is created only when the Facebook SDK is already initialized.
            if (FacebookSdk.isInitialized()) {
                SdkCore.facebookLogger = AppEventsLogger.newLogger(activity)
            }
            if (StrategyLoader.strategiesReady) {
                StrategyLoader.loadStrategies()
            }
            // The consent action, built with this activity, runs immediately with true in debug
            // mode; otherwise dirty is set before InitWaitTask is launched on Main, so later
            // registrations that still see dirty true skip the launch.
            AdStrategyManager.strategyStore = ConsentInitAction(activity)
            if (AdStrategyManager.debugEnabled) {
                AppLogger.logDebugWithTag(AppLogger.tag, StringDecoder.decode("", ""))
                AdStrategyManager.strategyStore?.invoke(true)
            } else if (!AdStrategyManager.dirty) {
                AdStrategyManager.dirty = true
                CoroutineScope(Dispatchers.Main).launch {
                    InitWaitTask.run()
                }
            }
            // The launching intent goes through the same push and deep-link handling as
            // onNewIntent.
            val intent: Intent = activity.intent
            SdkCore.handlePushIntent(intent)
            MediationSdkBridge.handleDeepLink(activity.intent)
            return
        }
        AppLogger.logDebugWithTag(AppLogger.tag, StringDecoder.decode("", ""))
    }
    // 主动请求归因数据
    fun requestAdjustInfo() {
        SdkCore.requestAdjustCallback()
    }
    // 拉取策略
    fun requestGameConfig() {
        AppLogger.logDebugWithTag(AppLogger.tag, StringDecoder.decode("", ""))
        StrategyLoader.loadStrategies()
    }
    // 请求app评分
    fun requestReview(activity: Activity) {
        SdkCore.onActivityReady(activity)
    }
    // 异步请求未确认的订单
    fun requestUnAckOrderList() {
        // Fire-and-forget IO coroutine; nothing is returned to the caller here.
        CoroutineScope(Dispatchers.IO).launch {
            requestUnAckOrders()
        }
    }

    fun setInterTimeSceneEnable(isEnable: Boolean) {
        val b = StringDecoder.decode("", "") + isEnable.toString()
        AppLogger.logDebugWithTag(AppLogger.tag, b)
        // autoLoad is set to isEnable after the value is logged.
        InterstitialManager.autoLoad = isEnable
    }

    fun setLanguage(languageCode: String) {
        AppLogger.logDebugWithTag(
            AppLogger.tag,
            StringWithSuffix.buildStringWith(
                "",
                "",
                StringBuilder(),
                languageCode
            )
        )
        LocaleManager.setLocale(languageCode)
    }

    fun setOpenLog(isOpenLog: Boolean) {
        SdkCore.debugMode = isOpenLog
    }
    // 设置不同类型是否去广告
    fun setRemoveAd(adBanType: AdBanType, isRemoveAd: Boolean) {
        SdkCore.setAdTypeEnabled(adBanType, isRemoveAd)
    }

    fun setUserScene(scene: String, level: Int, paramsJsonStr: String?) {
        // paramsJsonStr may be null and is passed on unchanged with scene and level.
        SdkCore.trackEventAsync(scene, level, paramsJsonStr)
    }
    // 展示 admob MediationDebugger
    fun showAdmobMediationDebugger() {
        SdkCore.showNativeDebugFlow()
    }
    // 展示banner ad
    fun showBannerAd(adScene: String, bannerPosition: BannerPosition, isShortDeviceCheck: Boolean) {
        SdkCore.showBanner(adScene, bannerPosition, isShortDeviceCheck)
    }
    // 展示 IS MediationDebugger
    fun showISMediationDebugger() {
        SdkCore.launchTestSuite()
    }
    // 展示插屏广告
    fun showInterAd(adScene: String) {
        SdkCore.showInterstitialAdNow(adScene)
    }
    // 展示 MaxMediationDebugger
    fun showMaxMediationDebugger() {
        SdkCore.showAppLovinDebugger()
    }
    // 展示原生广告
    fun showNative(adScene: String, nativePosition: NativePosition) {
        // This overload equals the padded one with 0 for both the left-right and top-bottom
        // padding.
        SdkCore.showNativeAd(adScene, nativePosition, 0, 0)
    }

    // 可自定义原生广告的左右、上下边距
    fun showNative(
        adScene: String,
        nativePosition: NativePosition,
        leftRightPadding: Int,
        topBottomPadding: Int
    ) {
        SdkCore.showNativeAd(adScene, nativePosition, leftRightPadding, topBottomPadding)
    }
    // 展示激励视频广告
    fun showRewardAd(adScene: String) {
        SdkCore.showRewardVideo(adScene)
    }

    fun showTestPanel() {
        // Opens the test panel through SdkCore.startTestPanel.
        SdkCore.startTestPanel()
    }
    // 购买订阅商品
    fun subscribe(activity: Activity, productId: String, offerToken: String) {
        // Same 800 ms window and shared startTime as purchase, so a subscribe right after a
        // purchase is dropped too; unlike purchase, no loading dialog is shown first.
        if (System.currentTimeMillis() - SdkCore.startTime < 800) {
            AppLogger.logDebugWithTag(AppLogger.tag, StringDecoder.decode("", ""))
            return
        }
        SdkCore.startTime = System.currentTimeMillis()
        AppLogger.logDebugWithTag(
            AppLogger.tag,
            StringWithSuffix.buildStringWith(
                "",
                "",
                StringBuilder(),
                productId
            )
        )
        val billingManager = PurchaseTracker

        if (billingManager.paused) {
            billingManager.sessionId = productId
            val config = billingManager.config!!
            ThinkingTracker.trackFlag(productId, false)
            // The feature check gives one of three states: SUPPORTED launches the flow with
            // offerToken, DISCONNECTED reports code 110000 and NOT_SUPPORTED reports 240000
            // through config.notifyError.
            val res = config.checkFeatureSupported(
                StringDecoder.decode("", "")
            )
            when (res) {

                SupportState.SUPPORTED -> {
                    config.launchPurchaseFlow(activity, productId, offerToken)
                }

                SupportState.DISCONNECTED -> {
                    config.notifyError(
                        ErrorType.CLIENT_DISCONNECTED,
                        110000
                    )
                }

                SupportState.NOT_SUPPORTED -> {
                    config.notifyError(
                        ErrorType.FEATURE_NOT_SUPPORTED,
                        240000
                    )
                }
            }
            // verifyPendingTargets runs after every branch, including both error branches.
            PurchaseTracker.verifyPendingTargets()
            return
        }
        SdkCore.dismissLoadingDialog()
        val errorType: String = ErrorType.CLIENT_NOT_READY.toString()
        val msg = BillingCode.getMessageByCode(100000)
        // Same not-ready failure as purchase: code 100000 with CLIENT_NOT_READY, sent only if a
        // listener exists.
        SdkCore.listener?.onPurchaseFail(productId, 100000, errorType, msg)
        SdkCore.dismissLoadingDialog()
    }

    fun trackMaxEvent(eventName: String) {
        AppLogger.logDebugWithTag(AppLogger.tag, ParamStrings.checkParamString("", "", eventName, "", ""))
        // Plain events are sent with null parameters.
        MediationSdkBridge.trackEvent2(eventName, null)
    }

    fun trackMaxVirtualResourceTransaction(type: MaxResourceType, value: Long) {
        AppLogger.logDebugWithTag(AppLogger.tag, StringDecoder.decode("", ""))
        // A two-entry map of the resource type's value and the amount is sent as one event.
        val params = mutableMapOf(
            StringDecoder.decode("", "") to type.value,
            StringDecoder.decode("", "") to value
        )
        MediationSdkBridge.trackEvent2(StringDecoder.decode("", ""), params)
    }
    // 振动
    fun vibrate(milliseconds: Long) {
        AppLogger.logDebugWithTag(
            AppLogger.tag,
            IntBuilder.buildInt("", "", StringBuilder().append(StringDecoder.decode("", "")).append(milliseconds), -1)
        )
        // Logging happens before this check, so calls before initialization are still logged; the
        // single-argument overload passes -1 as the amplitude.
        if (!SdkCore.initialized) {
            AppLogger.logDebugWithTag(AppLogger.tag, StringDecoder.decode("", ""))
            return
        }
        Vibrations.vibrate(SdkCore.requireApplication(), milliseconds, -1)
    }
    //停止震动
    fun vibrateCancel() {
        AppLogger.logDebugWithTag(AppLogger.tag, StringDecoder.decode("", ""))
        if (!SdkCore.initialized) {
            AppLogger.logDebugWithTag(AppLogger.tag, StringDecoder.decode("", ""))
            return
        }
        Vibrations.vibrator?.cancel()
    }
    /**
     * 按 pattern 和 amplitudes 振动，repeat 为重复的起始位置
     */
    fun vibratePattern(
        pattern: LongArray,
        amplitudes: IntArray,
        repeat: Int
    ) {
        val builder = StringBuilder().append(StringDecoder.decode("", ""))
        // The shared Gson is created lazily under a class lock; pattern is serialized with this
        // local instance and amplitudes through GsonUtils.getGson().
        val gson = synchronized(GsonUtils::class.java) {
            if (GsonUtils.gson == null) {
                GsonUtils.gson = GsonBuilder().create()
            }
            GsonUtils.gson!!
        }
        AppLogger.logDebugWithTag(
            AppLogger.tag, IntBuilder.buildInt(
                "",
                "",
                builder.append(gson.toJson(pattern))
                    .append(StringDecoder.decode("", ""))
                    .append(GsonUtils.getGson().toJson(amplitudes)),
                repeat
            )
        )
        if (!SdkCore.initialized) {
            AppLogger.logDebugWithTag(AppLogger.tag, StringDecoder.decode("", ""))
            return
        }
        // pattern, amplitudes and repeat go to Vibrations unchanged; per the doc comment, repeat
        // is the index where repetition starts.
        Vibrations.vibratePattern(SdkCore.requireApplication(), pattern, amplitudes, repeat)
    }
    fun vibrate(milliseconds: Long, amplitude: Int) {
        AppLogger.logDebugWithTag(
            AppLogger.tag,
            IntBuilder.buildInt("", "", StringBuilder().append(StringDecoder.decode("", "")).append(milliseconds), amplitude)
        )
        if (!SdkCore.initialized) {
            AppLogger.logDebugWithTag(AppLogger.tag, StringDecoder.decode("", ""))
            return
        }
        // Unlike the one-argument overload, the caller's amplitude is passed through instead of
        // -1.
        Vibrations.vibrate(SdkCore.requireApplication(), milliseconds, amplitude)
    }
}
