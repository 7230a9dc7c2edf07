package ad.show

import ad.display.AdTracker
import ads.adapter.MediationSdkBridge
import ads.levelplay.LevelPlayAdapter
import android.app.Activity
import android.app.Application
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.widget.Toast
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import app.ads.AdRevenueReporter
import app.ads.LoginManager
import app.ads.start.StrategyLauncher
import app.consent.ConsentManager
import app.consent.AppUtil
import app.consent.IpInfoCallback
import app.event.EventReporter
import app.loading.LoadingDialog
import app.review.ReviewHelper
import app.strategy.AdStrategyManager
import app.strategy.DebugFlags
import app.strategy.NetworkMonitor
import strings.StringDecoder
import app.util.AdIdInitializer
import app.util.AppInfo
import app.device.AppLogger
import app.util.BrowserLauncher
import app.util.DeviceIdentity
import app.util.JsonUtils
import app.util.KeyValueStore
import app.util.ThinkingTracker
import app.util.ThreadUtils
import app.device.Vibrations
import app.purchase.BillingManager
import app.purchase.Crypto
import app.purchase.PurchaseErrorHandler
import app.purchase.PurchaseTracker
import cn.thinkingdata.analytics.TDAnalytics
import com.adjust.sdk.Adjust
import com.adjust.sdk.AdjustAttribution
import com.adjust.sdk.AdjustConfig
import com.adjust.sdk.AdjustEvent
import com.adjust.sdk.LogLevel
import com.applovin.sdk.AppLovinSdk
import com.facebook.FacebookSdk
import com.facebook.appevents.AppEventsLogger
import com.google.android.gms.ads.AdInspectorError
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.tasks.Task
import com.google.firebase.Firebase
import com.google.firebase.FirebaseApp
import com.google.firebase.analytics.analytics
import com.google.firebase.crashlytics.crashlytics
import com.google.firebase.messaging.FirebaseMessaging
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonSyntaxException
import com.safedk.android.utils.Logger
import com.tencent.mmkv.MMKV
import com.unity3d.mediation.LevelPlay
import com.evlaLin.mediation.R
import com.evlaLin.mediation.sdk.FoolTools
import com.evlaLin.mediation.sdk.EvlaLinSdk
import com.evlaLin.mediation.sdk.EvlaLinSdkListener
import com.evlaLin.mediation.sdk.bean.AdConfigBean
import com.evlaLin.mediation.sdk.bean.BusinessBean
import com.evlaLin.mediation.sdk.bean.Event
import com.evlaLin.mediation.sdk.bean.SDKConfig
import com.evlaLin.mediation.sdk.bean.WCallback
import com.evlaLin.mediation.sdk.enums.LoginState
import com.evlaLin.mediation.room.EventDatabase
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import app.device.MmkvStorage
import signin.CredentialRequester
import com.evlaLin.mediation.sdk.enums.AdBanType
import com.evlaLin.mediation.sdk.enums.AdErrorCode
import com.evlaLin.mediation.sdk.enums.BannerPosition
import com.evlaLin.mediation.sdk.enums.NativePosition
import com.evlaLin.mediation.test.TestPanelActivity
import java.io.BufferedReader
import java.io.IOException
import java.io.InputStreamReader
import java.lang.ref.SoftReference
import java.util.Locale
import java.util.UUID
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import okhttp3.Request
import org.json.JSONException
import org.json.JSONObject

object SdkCore {
    @JvmField
    var facebookLogger: AppEventsLogger? = null
    lateinit var application: Application
    var listener: EvlaLinSdkListener? = null
    @JvmField
    var debugMode: Boolean = true
    var sdkConfig: SDKConfig? = null
    var initialized: Boolean = false
    var sdkReady: Boolean = false
    var analyticsEnabled: Boolean = false
    var adjustAttribution: AdjustAttribution? = null
    var loadingTimer: TimeoutTimer? = null
    var adjustInitialized: Boolean = false
    @JvmField
    var pendingFlag: Boolean = false
    var lastRewardShowTime: Long = 0
    var lastInterstitialShowTime: Long = 0
    var lastNativeShowTime: Long = 0

    var pushIntent: Intent? = null
    var startTime: Long = 0
    var sdkSignList: ArrayList<String>? = null
    var loadingDialog: LoadingDialog? = null

    var lastActivityRef: SoftReference<Activity?> = SoftReference<Activity?>(null)
    var pendingActivityRef: SoftReference<Activity?> = SoftReference<Activity?>(null)
    @JvmField
    var currentActivityRef: SoftReference<Activity?> = SoftReference<Activity?>(null)
    private val bannerVisibility = LinkedHashMap<String?, Boolean>()

    fun requireApplication(): Application = application

    fun showRewardVideo(id: String) {
        // Ignore repeated requests within 800 ms
        if (System.currentTimeMillis() - lastRewardShowTime < 800L) {
            val line1 = StringDecoder.decode("", "")
            AppLogger.logDebug(AppLogger.TAG, line1)
            return
        }
        lastRewardShowTime = System.currentTimeMillis()
        val line1 = StringDecoder.decode("", "")
        AppLogger.logDebug(AppLogger.TAG, line1)
        val t0 = AdType.REWARD
        ThinkingTracker.trackEvent(id, t0.eventName)
        if (sdkReady) {
            showLoadingDialog()
            ThreadUtils.runOnMain(Runnable {
                handleRewardVideoShow(id)
            })
        } else {
            val code = AdErrorCode.fromCode(10000016)
            ThinkingTracker.trackCodedEvent(id, code.code, t0.eventName, code.message)
            listener?.onRewardVideoShowFail(id, code)
        }
    }

    fun cancelLoadingTimer() {
        val line1 = StringDecoder.decode("", "")
        AppLogger.logDebug(AppLogger.TAG, line1)
        ThreadUtils.runOnMain(Runnable {
            onBootCallback()
        })
    }

    fun showInterstitialAd(id: String) {
        val line1 = MessageFormatter.format("", "", StringBuilder(), id)
        AppLogger.logDebug(AppLogger.TAG, line1)
        if (sdkReady) {
            ThreadUtils.runOnMain(Runnable {
                cancelLoadNow(id)
            })
        }
    }

    fun trackEventAsync(op: String, s: Int, id: String?) {
        val line1 = AdLogger.log("", "", op, "", "")
        AppLogger.logDebug(AppLogger.TAG, line1)
        ThreadUtils.runOnMain(Runnable {
            trackEventNow(op, s, id)
        })
    }

    fun loadRewardVideo(id: String?) {
        val line1 = AdLogger.log("", "", id, "", "")
        AppLogger.logDebug(AppLogger.TAG, line1)
        ThreadUtils.runOnMain(Runnable {
            trackRewardEvent(id)
        })
    }

    fun showBannerNow(id: String, pos: BannerPosition) {
        InterstitialManager.showBanner(id, pos)
    }

    fun showNativeAdNow(id: String, pos: NativePosition, h: Int, i: Int) {
        InterstitialManager.showNative(id, true, pos, h, i)
    }

    fun showInterstitialAdNow(id: String) {
        // Ignore repeated requests within 800 ms
        if (System.currentTimeMillis() - lastInterstitialShowTime < 800L) {
            val line1 = StringDecoder.decode("", "")
            AppLogger.logDebug(AppLogger.TAG, line1)
            return
        }
        lastInterstitialShowTime = System.currentTimeMillis()
        val line1 = StringDecoder.decode("", "")
        AppLogger.logDebug(AppLogger.TAG, line1)
        val t1 = AdType.INTERSTITIAL
        ThinkingTracker.trackEvent(id, t1.eventName)
        if (sdkReady) {
            ThreadUtils.runOnMain(Runnable {
                showBannerAdNow(id)
            })
        } else {
            val code = AdErrorCode.fromCode(10000016)
            ThinkingTracker.trackCodedEvent(id, code.code, t1.eventName, code.message)
            listener?.onInterstitialShowFail(id, code)
        }
    }

    fun onActivityReady(act: Activity) {
        val line1 = ActivityMessageFormatter.format("", "", act, "", "")
        AppLogger.logDebug(AppLogger.TAG, line1)
        ThreadUtils.runOnMain(Runnable {
            openLoadingDialog(act)
        })
    }

    fun trackDurationEvent(duration: Long, s: Int) {
        val line1 = KeyFormatter.format(
            "",
            "",
            StringBuilder().append(StringDecoder.decode("", "")).append(duration),
            s
        )
        val line2 = AppLogger.TAG
        AppLogger.logDebug(line2, line1)
        if (!initialized) {
            val line3 = StringDecoder.decode("", "")
            AppLogger.logDebug(line2, line3)
            return
        }
        Vibrations.vibrate(requireApplication(), duration, s)
    }

    fun init(app: Application) {
        val line1 = StringDecoder.decode("", "")
        val line2 = AppLogger.TAG
        AppLogger.logDebug(line2, line1)
        if (initialized) {
            return
        }
        this.application = app
        initialized = true
        val line3 = StringDecoder.decode("", "")
        AppLogger.logDebug(line2, line3)
        MMKV.initialize(app)
        KeyValueStore.store = MMKV.mmkvWithID(
            StringDecoder.decode("", ""),
            2,
            StringDecoder.decode("", "")
        )
        MmkvStorage.mmkv = KeyValueStore.store
        loadSdkConfig()
        if (sdkConfig == null) {
            val line4 = StringDecoder.decode("", "")
            AppLogger.logError(line2, line4)
            return
        }
        AdStrategyManager.defaultSdkType =
            sdkConfig?.ad_config?.default_sdk_type ?: StringDecoder.decode("", "")

        val lines = StringDecoder.decode("", "") +
                requireApplication().getString(R.string.wonder_os_google_version)
        AppLogger.logDebug(line2, lines)

        NetworkMonitor.register()
        if (sdkConfig != null) {
            ThinkingTracker.init(requireApplication(), sdkConfig!!.ta_config)
            val array = arrayOf(1, 2, 16, 32)
            //上面四种组合埋点
            var combinedTypes = -1
            for (i in array) {
                if (combinedTypes == -1) {
                    combinedTypes = i
                } else {
                    combinedTypes = combinedTypes or i
                }
            }
            val line = StringDecoder.decode("", "") + Gson().toJson(array)
            AppLogger.logDebug(AppLogger.TAG, line)
            TDAnalytics.enableAutoTrack(combinedTypes)
        }
        FirebaseApp.initializeApp(app)
        val adId = DeviceIdentity.getDeviceToken()
        if (adId != null && !adId.isBlank()) {
            val scope = CoroutineScope(Dispatchers.Main)
            scope.launch {
                LoginManager.restoreSession()
            }
            Adjust.addGlobalCallbackParameter(StringDecoder.decode("", ""), adId)
            Adjust.addGlobalPartnerParameter(StringDecoder.decode("", ""), Crypto.hexDigest(adId))
            try {
                Firebase.crashlytics.setUserId(adId)
            } catch (_: Exception) {
            }
            val adIdLine = LogFormatter.format("", "", StringAppender.append("", "", StringBuilder(), adId))
            AppLogger.logDebug(AppLogger.TAG, adIdLine)
            val sdk = KeyValueStore.getString(StringDecoder.decode("", ""), "")
            if (!sdk.isBlank()) {
                AdStrategyManager.startLoading(sdk)
            }
        } else {
            val context = requireApplication()
            val scope = CoroutineScope(Dispatchers.IO)
            scope.launch(Dispatchers.IO) {
                AdIdInitializer(context, Ref.ObjectRef<String?>().apply { element = adId }).execute()
            }
        }
        setupFacebook()
        ad.revenue.AdRevenueReporter.enabled = sdkConfig?.tiktok_config != null
        val scope = CoroutineScope(Dispatchers.Main)
        scope.launch {
            ProcessLifecycleSetup().observeProcess()
        }
        val adjustRunnable = Runnable { initAdjust() }
        ThreadUtils.executor.execute(adjustRunnable)

        val firstLaunch = KeyValueStore.getBoolean(StringDecoder.decode("", ""), true)
        if (firstLaunch) {
            KeyValueStore.putBoolean(StringDecoder.decode("", ""), false)
            val uuid = UUID.randomUUID().toString()
            val eName = StringDecoder.decode("", "")
            val e1 = DebugFlags.now()
            val e2 = AppLifecycleTracker.sessionCount.toLong()
            val firstLaunchEvent = Event(0L, uuid, eName, e1, levelId = e2)
            EventReporter.reportEvent(firstLaunchEvent)
        }
    }

    @JvmStatic
    fun showNativeAd(id: String, pos: NativePosition, h: Int, i: Int) {
        // Ignore repeated requests within 800 ms
        if (System.currentTimeMillis() - lastNativeShowTime < 800L) {
            val line1 = StringDecoder.decode("", "")
            AppLogger.logDebug(AppLogger.TAG, line1)
            return
        }
        lastNativeShowTime = System.currentTimeMillis()
        val lines = KeyFormatter.format(
            "",
            "",
            NumberAppender.append(
                "",
                "",
                StringAppender.append("", "", StringBuilder(), id)
                    .append(StringDecoder.decode("", "")).append(pos),
                h
            ),
            i
        )
        AppLogger.logDebug(AppLogger.TAG, lines)

        val t3 = AdType.NATIVE
        ThinkingTracker.trackEvent(id, t3.eventName)
        if (sdkReady) {
            ThreadUtils.runOnMain(Runnable {
                showNativeAdNow(id, pos, h, i)
            })
        } else {
            val code = AdErrorCode.fromCode(10000016)
            ThinkingTracker.trackCodedEvent(id, code.code, t3.eventName, code.message)
            listener?.onNativeShowFail(id, code)
        }
    }

    fun startTestPanel() {
        val line1 = StringDecoder.decode("", "")
        AppLogger.logDebug(AppLogger.TAG, line1)
        ThreadUtils.runOnMain(Runnable {
            startTestPanelNow()
        })
    }

    fun showLoadingDialog() {
        ThreadUtils.runOnMain(Runnable {
            showLoadingDialogNow()
        })
    }

    fun trackRewardEvent(id: String?) {
        val act = currentActivityRef!!.get()
        if (act != null) {
            val sdkConfig = loadSdkConfig()
            AppInfo.copyToClipboard(act, sdkConfig?.app_name ?: "", id)
        }
    }

    fun showLoadingDialogNow() {
        try {
            val activity = currentActivityRef!!.get()
            if (activity != null) {
                if (loadingDialog == null) {
                    loadingDialog = LoadingDialog(activity, R.style.loading_dialog)
                }
                if (loadingDialog != null && !loadingDialog!!.isShowing()) {
                    loadingDialog!!.show()
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun onBootCallbackLate() {
        InterstitialManager.flushPendingLoads()
    }

    fun openAdInspector() {
        MobileAds.openAdInspector(requireApplication()) { error ->
            onAdInspectorClosed(error)
        }
    }

    fun onAdInspectorClosed(error: AdInspectorError?) {
        val line1 = StringBuilder().append(StringDecoder.decode("", ""))
            .append(error?.message).toString()
        AppLogger.logError(AppLogger.TAG, line1)
        if (error != null) {
            Toast.makeText(requireApplication(), error.message, Toast.LENGTH_SHORT).show()
        }
    }

    fun launchTestSuite() {
        ThreadUtils.runOnMain(Runnable {
            openMediationDebugger()
        })
    }

    fun openMediationDebugger() {
        KeyValueStore.putBoolean(StringDecoder.decode("", ""), true)
        LevelPlay.launchTestSuite(requireApplication())
    }

    fun showAppLovinDebugger() {
        ThreadUtils.runOnMain(Runnable {
            showAppLovinDebuggerNow()
        })
    }

    fun showAppLovinDebuggerNow() {
        AppLovinSdk.getInstance(requireApplication()).showMediationDebugger()
    }

    fun startAdjustTracking() {
        val line1 = StringDecoder.decode("", "")
        AppLogger.logDebug(AppLogger.TAG, line1)
        ThreadUtils.runOnMain(Runnable {
            startSessionTimer()
        })
    }

    @JvmStatic
    fun checkAndStartSdk(flag: Boolean) {
        if (flag) {
            analyticsEnabled = true
        }
        val sdk = KeyValueStore.getString(StringDecoder.decode("", ""), "")
        if (sdk.isBlank() && !pendingFlag) {
            val line1 = StringDecoder.decode("", "")
            AppLogger.logError(AppLogger.TAG, line1)
            return
        }
        if (!analyticsEnabled) {
            val line1 = StringDecoder.decode("", "")
            AppLogger.logError(AppLogger.TAG, line1)
            return
        }
        if (sdkReady) {
            return
        }
        if (sdkConfig == null) {
            loadSdkConfig()
        }
        if (sdkConfig == null) {
            val line1 = StringDecoder.decode("", "")
            AppLogger.logError(AppLogger.TAG, line1)
            return
        }

        val app = requireApplication()
        val gpConfig = sdkConfig?.gp_config

        if (gpConfig == null) {
            AppLogger.logDebug(
                StringDecoder.decode("", ""),
                StringDecoder.decode("", "")
            )
        } else if (!PurchaseTracker.paused) {
            val c = loadSdkConfig()
            if (TextUtils.isEmpty(c?.sdk_app_id)) {
                AppLogger.logError(AppLogger.TAG, StringDecoder.decode("", ""))
                throw IllegalArgumentException(StringDecoder.decode("", ""))
            }

            val consumables = ArrayList<String>()
            val consumableIds = gpConfig.consumableIds
            if (consumableIds != null) {
                for (product in consumableIds) {
                    PurchaseTracker.productPrices.put(product.productId, product.dollar_price.trim())
                    consumables.add(product.productId.trim())
                }
            }

            val nonConsumables = ArrayList<String>()
            val nonConsumableIds = gpConfig.nonConsumableIds
            if (nonConsumableIds != null) {
                for (nc in nonConsumableIds) {
                    PurchaseTracker.productPrices.put(nc.productId, nc.dollar_price.trim())
                    nonConsumables.add(nc.productId.trim())
                }
            }
            if (consumables.isEmpty() && nonConsumables.isEmpty()) {
                PurchaseTracker.orderStates.put(StringDecoder.decode("", ""), true)
            }

            val subs = ArrayList<String>()
            val subscribeIds = gpConfig.subscribeIds
            if (subscribeIds != null) {
                for (s in subscribeIds) {
                    PurchaseTracker.productPrices.put(s.productId, s.dollar_price.trim())
                    subs.add(s.productId.trim())
                }
            }

            if (subs.isEmpty()) {
                PurchaseTracker.orderStates.put(StringDecoder.decode("", ""), true)
            }

            if (nonConsumables.isEmpty() && subs.isEmpty() && consumables.isEmpty()) {
                AppLogger.logError(
                    StringDecoder.decode("", ""),
                    StringDecoder.decode("", "")
                )
                PurchaseTracker.initialized = false
            } else {
                PurchaseTracker.initialized = true
                val manager = BillingManager(app).initBillingClient()
                manager.consumableProductIds = consumables
                manager.nonConsumableProductIds = nonConsumables
                manager.subscriptionIds = subs
                manager.isDebug = true
                val client = manager.connectAndQueryProducts()
                PurchaseTracker.config = client
                client.callback = PurchaseErrorHandler
                PurchaseTracker.paused = true
            }
        }

        val curAct = currentActivityRef!!.get()
        if (curAct != null) {
            val line1 = StringDecoder.decode("", "")
            val tag = AppLogger.TAG
            AppLogger.logDebug(tag, line1)

            val config = sdkConfig!!
            val selectedSdkType = AdStrategyManager.resolveSdkType()
            AppLogger.logDebug(tag, StringDecoder.decode("", "") + selectedSdkType)
            Adjust.addGlobalCallbackParameter(StringDecoder.decode("", ""), selectedSdkType)
            val adProps = JSONObject()
            adProps.put(StringDecoder.decode("", ""), selectedSdkType)
            TDAnalytics.setSuperProperties(adProps)
            var bc: BusinessBean? = null

            if (StringDecoder.decode("", "") == selectedSdkType) {
                bc = BusinessBean(StringDecoder.decode("", ""), config.ad_config.max_appKey.trim())
            } else if (StringDecoder.decode("", "") == selectedSdkType) {
                bc = BusinessBean(StringDecoder.decode("", ""), config.ad_config.is_appKey.trim())
            } else if (StringDecoder.decode("", "") == selectedSdkType) {
                bc = BusinessBean(
                    StringDecoder.decode("", ""),
                    config.ad_config.admob_application_id.trim()
                )
            }

            if (bc != null) {
                val platform: AdTracker? = when (bc.name) {
                    StringDecoder.decode("", "") -> LevelPlayAdapter
                    StringDecoder.decode("", "") -> MediationSdkBridge
                    StringDecoder.decode("", "") -> AdRevenueReporter
                    else -> null
                }

                if (platform != null) {
                    InterstitialManager.strategyConfigs.put(bc.name, platform)
                    if (StringDecoder.decode("", "") == selectedSdkType) {
                        AppLogger.logDebug(tag, StringDecoder.decode("", "") + bc.name)
                        platform.showAd(curAct, bc.appKey)
                    } else {
                        AppLogger.logDebug(tag, StringDecoder.decode("", ""))
                        ConsentManager.requestConsent(
                            curAct,
                            BusinessCallback(bc, platform, curAct)
                        )
                    }
                } else {
                    AppLogger.logDebug(
                        tag,
                        StringDecoder.decode("", "") + bc.name + StringDecoder.decode("", "")
                    )
                }
            }

            val adConfig = config.ad_config

            adConfig.splashIds?.map { ad ->
                InterstitialManager.addConfig(
                    AdConfigBean(
                        StringDecoder.decode("", ""),
                        AdType.SPLASH,
                        ad.ad_type,
                        ad.ad_pos,
                        ad.is_low
                    )
                )
            }

            adConfig.bannerIds?.map { ad ->
                InterstitialManager.addConfig(
                    AdConfigBean(
                        StringDecoder.decode("", ""),
                        AdType.BANNER,
                        ad.ad_type,
                        ad.ad_pos,
                        ad.is_low
                    )
                )
            }

            adConfig.rewardIds?.map { ad ->
                InterstitialManager.addConfig(
                    AdConfigBean(
                        StringDecoder.decode("", ""),
                        AdType.REWARD,
                        ad.ad_type,
                        ad.ad_pos,
                        ad.is_low
                    )
                )
            }

            adConfig.interIds?.map { ad ->
                InterstitialManager.addConfig(
                    AdConfigBean(
                        StringDecoder.decode("", ""),
                        AdType.INTERSTITIAL,
                        ad.ad_type,
                        ad.ad_pos,
                        ad.is_low
                    )
                )
            }

            adConfig.nativeIds?.map { ad ->
                InterstitialManager.addConfig(
                    AdConfigBean(
                        StringDecoder.decode("", ""),
                        AdType.NATIVE,
                        ad.ad_type,
                        ad.ad_pos,
                        ad.is_low
                    )
                )
            }

            sdkReady = true

            if (pushIntent != null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    if (ContextCompat.checkSelfPermission(
                            curAct,
                            StringDecoder.decode("", "")
                        ) == PackageManager.PERMISSION_GRANTED
                    ) {
                        ThinkingTracker.updateUserSetting(true)
                    } else {
                        ActivityCompat.requestPermissions(
                            curAct,
                            arrayOf<String>(StringDecoder.decode("", "")),
                            999
                        )
                    }
                } else {
                    ThinkingTracker.updateUserSetting(true)
                }
            }
        }
    }

    fun showBannerDebugFlow() {
        InterstitialManager.flushPendingLoads()
    }

    fun hideBannerFlow() {
        InterstitialManager.hideAllBanners()
    }

    fun showNativeDebugFlow() {
        ThreadUtils.runOnMain(Runnable {
            openAdInspector()
        })
    }

    fun startSessionTimer() {
        if (loadingTimer != null) {
            cancelTimer()
        }
        loadingTimer = TimeoutTimer()
        loadingTimer!!.start()
        pendingFlag = false
    }

    fun cancelTimer() {
        val line1 = StringDecoder.decode("", "")
        AppLogger.logDebug(AppLogger.TAG, line1)
        loadingTimer?.cancel()
    }

    fun fetchFirebaseToken() {
        FirebaseMessaging.getInstance().token.addOnCompleteListener { task ->
            onFirebaseTokenResult(task)
        }
    }

    fun onFirebaseTokenResult(e: Task<String>) {
        if (!e.isSuccessful) {
            val line1 = StringDecoder.decode("", "") + e.exception
            AppLogger.logDebug(AppLogger.TAG, line1)
            return
        }

        val aString: String? = e.result
        val lines = MessageFormatter.format("", "", StringBuilder(), aString)
        AppLogger.logDebug(AppLogger.TAG, lines)

        StrategyLauncher.start(aString!!)
    }

    fun logInterstitialEvent(id: String) {
        val line1 = AdLogger.log("", "", id, "", "")
        AppLogger.logDebug(AppLogger.TAG, line1)
        if (sdkReady) {
            ThreadUtils.runOnMain(Runnable {
                trackInterstitialEvent(id)
            })
        }
    }

    fun loadAdjustInfo() {
        val line1 = StringDecoder.decode("", "")
        AppLogger.logDebug(AppLogger.TAG, line1)
        ThreadUtils.runOnMain(Runnable {
            onBootCallbackLate()
        })
    }

    fun showBanner(id: String, pos: BannerPosition, b: Boolean) {
        val line1 = StringDecoder.decode("", "")
        AppLogger.logDebug(AppLogger.TAG, line1)
        val t2 = AdType.BANNER
        ThinkingTracker.trackEvent(id, t2.eventName)
        bannerVisibility.put(id, b)
        if (sdkReady) {
            ThreadUtils.runOnMain(Runnable {
                showBannerNow(id, pos)
            })
        } else {
            val code = AdErrorCode.fromCode(10000016)
            ThinkingTracker.trackCodedEvent(id, code.code, t2.eventName, code.message)
            listener?.onBannerShowFail(id, code)
        }
    }

    fun fetchAdjustAdid() {
        Adjust.getAdid { adid ->
            reportAdjustAdid(adid)
        }
    }

    fun onAdjustAttributionChanged(attribution: AdjustAttribution?) {
        if (attribution != null) {
            val line1 = StringDecoder.decode("", "") + attribution
            AppLogger.logDebug(AppLogger.TAG, line1)
            adjustAttribution = attribution

            val network = attribution.network
            val net = if (network != null && network.isBlank()) StringDecoder.decode("", "") else network
            KeyValueStore.putString(StringDecoder.decode("", ""), net)
            cancelTimer()
            checkAndStartSdk(false)
        }
    }

    fun onAdjustAttributionRead(attribution: AdjustAttribution?) {
        if (attribution != null) {
            val line1 = StringDecoder.decode("", "") + attribution
            AppLogger.logDebug(AppLogger.TAG, line1)

            val network = attribution.network
            val net = if (network != null && network.isBlank()) StringDecoder.decode("", "") else network
            KeyValueStore.putString(StringDecoder.decode("", ""), net)
            adjustAttribution = attribution
            cancelTimer()
            fetchAdjustAdid()
            checkAndStartSdk(false)
        }
    }

    val bannerVisibilityMap: LinkedHashMap<String?, Boolean>
        get() = bannerVisibility

    fun onBootCallback() {
        InterstitialManager.hideAllBanners()
    }

    val adjustNetwork: String?
        get() {
            val typeJson = KeyValueStore.getString(StringDecoder.decode("", ""), "")
            if (!typeJson.isBlank()) {
                return typeJson
            }
            if (adjustAttribution != null) {
                val adjustNetwork = adjustAttribution!!.network
                if (adjustNetwork != null) {
                    return adjustNetwork
                }
            }
            return KeyValueStore.getString(
                StringDecoder.decode("", ""),
                StringDecoder.decode("", "")
            )
        }
    val adjustCreative: String
        get() {
            val storedCreative = KeyValueStore.getString(StringDecoder.decode("", ""), "")
            if (!storedCreative.isBlank()) {
                return storedCreative
            }
            if (adjustAttribution != null) {
                val adjustCreative = adjustAttribution!!.campaign
                if (adjustCreative != null) {
                    return adjustCreative
                }
            }
            return ""
        }
    val adjustCreative2: String
        get() {
            val storedCreative = KeyValueStore.getString(StringDecoder.decode("", ""), "")
            if (!storedCreative.isBlank()) {
                return storedCreative
            }
            if (adjustAttribution != null) {
                val adjustCreative2 = adjustAttribution!!.creative
                if (adjustCreative2 != null) {
                    return adjustCreative2
                }
            }
            return ""
        }
    val adjustAdgroup: String
        get() {
            val storedAdgroup = KeyValueStore.getString(StringDecoder.decode("", ""), "")
            if (!storedAdgroup.isBlank()) {
                return storedAdgroup
            }
            if (adjustAttribution != null) {
                val adjustAdgroup = adjustAttribution!!.adgroup
                if (adjustAdgroup != null) {
                    return adjustAdgroup
                }
            }
            return ""
        }

    fun handleRewardVideoShow(id: String) {
        if (isAdTypeEnabled(AdBanType.REWARD)) {
            val code = AdErrorCode.fromCode(10000012)
            val line1 = StringAppender.append("", "", StringBuilder(), id)
                .append(StringDecoder.decode("", ""))
                .append(code.message).toString()
            AppLogger.logError(AppLogger.TAG, line1)
            ThinkingTracker.trackCodedEvent(
                id,
                code.code,
                AdType.REWARD.eventName,
                code.message
            )
            listener?.onRewardVideoClose(id, true)
            dismissLoadingDialogOnMain()
            return
        }
        AdPool.requestAdInternal(
            AdType.REWARD,
            3,
            ShowFailHandler(id),
            true
        )
    }

    fun trackInterstitialEvent(id: String) {
        InterstitialManager.hideBanner(id)
    }

    fun cancelLoadNow(id: String) {
        InterstitialManager.cancelLoad(id)
    }

    fun showBannerAdNow(id: String) {
        InterstitialManager.showInterstitial(id, true)
    }

    fun setAdTypeEnabled(type: AdBanType, enable: Boolean) {
        val s = StringDecoder.decode("", "") + type.getAdTypeName() +
                StringDecoder.decode("", "") + enable
        AppLogger.logDebug(AppLogger.TAG, s)
        if (type == AdBanType.ALL) {
            KeyValueStore.putBoolean(
                StringDecoder.decode("", "") + AdBanType.REWARD.getAdType(),
                enable
            )
            KeyValueStore.putBoolean(
                StringDecoder.decode("", "") + AdBanType.INSERT.getAdType(),
                enable
            )
            KeyValueStore.putBoolean(
                StringDecoder.decode("", "") + AdBanType.SPLASH.getAdType(),
                enable
            )
            KeyValueStore.putBoolean(
                StringDecoder.decode("", "") + AdBanType.NATIVE.getAdType(),
                enable
            )
            KeyValueStore.putBoolean(
                StringDecoder.decode("", "") + AdBanType.BANNER.getAdType(),
                enable
            )
        }
        if ((type == AdBanType.ALL) || (type == AdBanType.BANNER)) {
            if (enable) {
                ThreadUtils.runOnMain(Runnable {
                    hideBannerFlow()
                })
            }
        }
        if ((type == AdBanType.ALL) || (type == AdBanType.NATIVE)) {
            if (enable) {
                ThreadUtils.runOnMain(Runnable {
                    showBannerDebugFlow()
                })
            }
        }
        KeyValueStore.putBoolean(StringDecoder.decode("", "") + type.getAdType(), enable)
    }

    fun isAdTypeEnabled(type: AdBanType): Boolean {
        return KeyValueStore.getBoolean(StringDecoder.decode("", "") + type.getAdType(), false)
    }

    fun requestAdjustCallback() {
        val line1 = StringDecoder.decode("", "")
        AppLogger.logDebug(AppLogger.TAG, line1)
        ThreadUtils.runOnMain(Runnable {
            onAdjustAttributionTimeout()
        })
    }

    fun onAdjustAttributionTimeout() {
        if (adjustAttribution != null) {
            if (listener != null) {
                listener!!.onAdjustCallBack(
                    true,
                    this.adjustNetwork,
                    this.adjustCreative,
                    this.adjustAdgroup,
                    this.adjustCreative2
                )
            }
            return
        }
        // Report without attribution if Adjust does not answer within 8 seconds
        val flag = Ref.BooleanRef()
        val timeoutHandler = Handler(Looper.getMainLooper())
        val timeoutRunnable = Runnable {
            notifyAdjustNoAttribution(flag)
        }
        timeoutHandler.postDelayed(timeoutRunnable, 8000L)
        Adjust.getAttribution { attribution ->
            notifyAdjustAttribution(flag, timeoutHandler, timeoutRunnable, attribution)
        }
    }

    fun reportAdjustAdid(adid: String?) {
        KeyValueStore.putString(StringDecoder.decode("", ""), adid)
        val type = this.adjustNetwork
        val creative = this.adjustCreative
        val creative2 = this.adjustCreative2
        val adgroup = this.adjustAdgroup
        val userAdid = adid!!
        UserProfile.log(
            creative2,
            AdLogger.log("", "", creative, "", ""),
            "", "", adgroup
        )
        val userProfile = JSONObject()
        try {
            userProfile.put(StringDecoder.decode("", ""), type)
            userProfile.put(StringDecoder.decode("", ""), creative)
            userProfile.put(StringDecoder.decode("", ""), creative2)
            userProfile.put(StringDecoder.decode("", ""), adgroup)
            if (!TextUtils.isEmpty(userAdid)) {
                userProfile.put(StringDecoder.decode("", ""), userAdid)
            }
            userProfile.put(StringDecoder.decode("", ""), StringDecoder.decode("", ""))
        } catch (e: JSONException) {
            e.printStackTrace()
        }

        val sdk = ThinkingTracker.getSdk()
        if (sdk != null) {
            sdk.user_setOnce(userProfile)
        }
    }

    fun initAdjust() {
        val configJson = KeyValueStore.getString(StringDecoder.decode("", ""), "")
        val adid = KeyValueStore.getString(StringDecoder.decode("", ""), "")

        if (!TextUtils.isEmpty(adid)) {
            val line1 = adid.lowercase(Locale.ENGLISH)

            val idfa = Crypto.hexDigest(line1)
            val s = MessageFormatter.format(
                "",
                "",
                StringAppender.append("", "", StringAppender.append("", "", StringBuilder(), adid), idfa),
                configJson
            )
            AppLogger.logDebug(AppLogger.TAG, s)
            Adjust.addGlobalPartnerParameter(StringDecoder.decode("", ""), idfa)
        } else if (!AppUtil.flag) {
            AppUtil.flag = true
            val baseUrl = StringDecoder.decode("", "")
            val params = HashMap<String, String>()
            val urlBuilder = StringBuilder()
            urlBuilder.append("$baseUrl?")
            if (!params.isEmpty()) {
                for (key in params.keys) {
                    urlBuilder.append(key).append(StringDecoder.decode("", ""))
                        .append(params[key]).append(StringDecoder.decode("", ""))
                }
            }
            // Drop the trailing separator
            val url = urlBuilder.deleteCharAt(urlBuilder.length - 1).toString()
            val request: Request = Request.Builder().url(url).get().build()
            AppUtil.httpClient.newCall(request).enqueue(IpInfoCallback())
        }

        AdStrategyManager.loadStrategies()
    }

    fun initAdjustSdk() {
        val cfg = sdkConfig
        if (cfg == null) return

        val adjustConfig = AdjustConfig(
            requireApplication(),
            (cfg.adjust_config.app_token.trim()),
            StringDecoder.decode("", "")
        )
        adjustConfig.setLogLevel(if (debugMode) LogLevel.VERBOSE else LogLevel.SUPPRESS)
        adjustConfig.setOnAttributionChangedListener { attribution ->
            onAdjustAttributionChanged(attribution)
        }
        Adjust.addGlobalCallbackParameter(
            StringDecoder.decode("", ""),
            EvlaLinSdk.getSDKVersionName(requireApplication())
        )
        Adjust.initSdk(adjustConfig)

        val line1 = StringDecoder.decode("", "")
        AppLogger.logDebug(AppLogger.TAG, line1)
        adjustInitialized = true

        Adjust.getAttribution { attribution ->
            onAdjustAttributionRead(attribution)
        }

        startAdjustTracking()
    }

    fun dismissLoadingDialogOnMain() {
        ThreadUtils.runOnMain(Runnable {
            dismissLoadingDialog()
        })
    }

    fun dismissLoadingDialog() {
        if (loadingDialog != null) {
            loadingDialog!!.dismiss()
        }
        loadingDialog = null
    }

    fun trackEventNow(op: String, s: Int, id: String?) {
        if (op != AdLogger.log("", "", op, "", "")) {
            AppLifecycleTracker.currentScreenName = op
        }

        if (op == StringDecoder.decode("", "")) {
            AppLifecycleTracker.sessionCount = s
        }

        val finalKey = MessageFormatter.format(
            "",
            "",
            StringAppender.append("", "", StringBuilder(), op)
                .append(StringDecoder.decode("", ""))
                .append(AppLifecycleTracker.sessionCount),
            id
        )

        AppLogger.logDebug(AppLogger.TAG, finalKey)

        var extraValue = 0
        when (op) {
            StringDecoder.decode("", "") -> {
                InterstitialManager.showNative(StringDecoder.decode("", ""))
                val duration =
                    (System.currentTimeMillis() - AppLifecycleTracker.lastSyncTime) / 1000L
                val count = AppLifecycleTracker.sessionCount
                val props = JSONObject()
                try {
                    props.put(StringDecoder.decode("", ""), count)
                    props.put(StringDecoder.decode("", ""), duration)
                    if (id != null && !id.isBlank()) {
                        try {
                            val extras = JSONObject(id)
                            val keys: Iterator<String> = extras.keys()
                            while (keys.hasNext()) {
                                val k = keys.next()
                                props.put(k, extras.get(k))
                            }
                        } catch (ee: JSONException) {
                            ee.printStackTrace()
                            AppLogger.logError(AppLogger.TAG, StringDecoder.decode("", ""))
                        }
                    }
                    val trackSdk = ThinkingTracker.getSdk()
                    if (trackSdk != null) {
                        trackSdk.track(StringDecoder.decode("", ""), props)
                    }

                    val uuid = UUID.randomUUID().toString()
                    val eEvent = StringDecoder.decode("", "")
                    val serverTs = DebugFlags.now()
                    val sessLong = count.toLong()
                    val durLong = duration
                    val ev = Event(
                        0L,
                        uuid,
                        eEvent,
                        serverTs,
                        levelId = sessLong,
                        levelTime = durLong
                    )
                    EventReporter.reportEvent(ev)
                } catch (ee: JSONException) {
                    ee.printStackTrace()
                }

                val eventExtras = LinkedHashMap<String, Any>()
                eventExtras.put(StringDecoder.decode("", ""), count)
                MediationSdkBridge.trackEvent(StringDecoder.decode("", ""), eventExtras)

                val sessionCountNow = AppLifecycleTracker.sessionCount
                val sessionKey = KeyFormatter.format("", "", StringBuilder(), sessionCountNow)
                val suppressSession = KeyValueStore.getBoolean(sessionKey, false)
                var weightValue = 0.0
                if (suppressSession) {
                    AppLogger.logError(
                        AppLogger.TAG,
                        LogFormatter.format("", "", StringAppender.append("", "", StringBuilder(), sessionKey))
                    )
                } else {
                    val extraParams = AdStrategyManager.extraParams
                    if (extraParams != null && extraParams.containsKey(sessionKey)) {
                        val adEvt = AdjustEvent(AdStrategyManager.extraParams?.get(sessionKey))
                        adEvt.addPartnerParameter(
                            StringDecoder.decode("", ""),
                            KeyValueStore.double.toString()
                        )
                        Adjust.trackEvent(adEvt)
                        val s1 = LogFormatter.format(
                            "",
                            "",
                            StringBuilder().append(StringDecoder.decode("", ""))
                                .append(JsonUtils.toJson(adEvt))
                        )
                        AppLogger.logDebug(AppLogger.TAG, s1)

                        KeyValueStore.putBoolean(sessionKey, true)
                        KeyValueStore.store?.encode(KeyValueStore.dailyKey, 0.0)
                    } else {
                        AppLogger.logError(
                            AppLogger.TAG,
                            LogFormatter.format("", "", StringAppender.append("", "", StringBuilder(), sessionKey))
                        )
                    }
                }

                val sId = AppLifecycleTracker.sessionCount
                val bonusWeightKey = KeyFormatter.format("", "", StringBuilder(), sId)
                val weightMap = AdStrategyManager.weightMap
                if (weightMap != null && weightMap.containsKey(bonusWeightKey)) {
                    val wm = AdStrategyManager.weightMap
                    if (wm != null) {
                        val candidate = wm.get(bonusWeightKey)
                        if (candidate != null) {
                            weightValue = candidate
                        }
                    }
                    if (!FacebookSdk.isInitialized()) {
                        AppLogger.logError(AppLogger.TAG, StringDecoder.decode("", ""))
                    } else if (KeyValueStore.getBoolean(StringDecoder.decode("", "") + bonusWeightKey, false)) {
                        val curVal = LogFormatter.format(
                            "",
                            "",
                            StringAppender.append("", "", StringBuilder(), bonusWeightKey)
                                .append(StringDecoder.decode("", ""))
                                .append(weightValue)
                        )
                        AppLogger.logDebug(AppLogger.TAG, curVal)
                    } else {
                        if (currentActivityRef!!.get() != null) {
                            val bundle = Bundle()
                            bundle.putString(
                                StringDecoder.decode("", ""),
                                StringDecoder.decode("", "")
                            )
                            if (facebookLogger != null) {
                                facebookLogger!!.logEvent(bonusWeightKey, weightValue, bundle)
                            }
                        }

                        KeyValueStore.putBoolean(StringDecoder.decode("", "") + bonusWeightKey, true)
                        val curVal = LogFormatter.format(
                            "",
                            "",
                            StringAppender.append("", "", StringBuilder(), bonusWeightKey)
                                .append(StringDecoder.decode("", ""))
                                .append(weightValue)
                        )
                        AppLogger.logDebug(AppLogger.TAG, curVal)
                    }
                }

                val p = AppLifecycleTracker.sessionCount
                val fireBaseKey = KeyFormatter.format("", "", StringBuilder(), p)
                if (AdStrategyManager.firebaseEvents.contains(fireBaseKey)) {
                    val bundle = Bundle()
                    bundle.putString(StringDecoder.decode("", ""), p.toString())
                    bundle.putLong(StringDecoder.decode("", ""), 1L)
                    Firebase.analytics.logEvent(fireBaseKey, bundle)
                    val line = LogFormatter.format(
                        "",
                        "",
                        StringBuilder().append(StringDecoder.decode("", ""))
                            .append(fireBaseKey).append('=')
                            .append(JsonUtils.toJson(bundle.toString()))
                    )
                    AppLogger.logDebug(AppLogger.TAG, line)
                } else {
                    val line = LogFormatter.format(
                        "",
                        "",
                        StringAppender.append("", "", StringBuilder(), fireBaseKey)
                    )
                    AppLogger.logError(AppLogger.TAG, line)
                }
            }

            StringDecoder.decode("", "") -> {
                InterstitialManager.hideBanner(StringDecoder.decode("", ""))
                InterstitialManager.cancelLoad(StringDecoder.decode("", ""))
                val countA = AppLifecycleTracker.sessionCount
                val durationA =
                    (System.currentTimeMillis() - AppLifecycleTracker.lastSyncTime) / 1000L
                val jsonA = JSONObject()
                try {
                    jsonA.put(StringDecoder.decode("", ""), countA)
                    jsonA.put(StringDecoder.decode("", ""), durationA)
                    if (id != null && !id.isBlank()) {
                        try {
                            val extrasA = JSONObject(id)
                            val keysA: Iterator<String> = extrasA.keys()
                            while (keysA.hasNext()) {
                                val k = keysA.next()
                                jsonA.put(k, extrasA.get(k))
                            }
                        } catch (e: JSONException) {
                            e.printStackTrace()
                            AppLogger.logError(AppLogger.TAG, StringDecoder.decode("", ""))
                        }
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
                val trackerA = ThinkingTracker.getSdk()
                if (trackerA != null) {
                    trackerA.track(StringDecoder.decode("", ""), jsonA)
                }
            }

            StringDecoder.decode("", "") -> {
                InterstitialManager.showNative(StringDecoder.decode("", ""))
                val durationC =
                    (System.currentTimeMillis() - AppLifecycleTracker.lastSyncTime) / 1000L
                val countC = AppLifecycleTracker.sessionCount
                val jsonC = JSONObject()
                try {
                    jsonC.put(StringDecoder.decode("", ""), countC)
                    jsonC.put(StringDecoder.decode("", ""), durationC)
                    if (id != null && !id.isBlank()) {
                        try {
                            val extrasC = JSONObject(id)
                            val keysC: Iterator<String> = extrasC.keys()
                            while (keysC.hasNext()) {
                                val k = keysC.next()
                                jsonC.put(k, extrasC.get(k))
                            }
                            if (!extrasC.has(StringDecoder.decode("", ""))) {
                                jsonC.put(StringDecoder.decode("", ""), 0)
                            } else {
                                extraValue = jsonC.optInt(StringDecoder.decode("", ""))
                            }
                        } catch (e: JSONException) {
                            e.printStackTrace()
                            AppLogger.logError(AppLogger.TAG, StringDecoder.decode("", ""))
                        }
                    } else {
                        jsonC.put(StringDecoder.decode("", ""), 0)
                    }
                    val trackerC = ThinkingTracker.getSdk()
                    if (trackerC != null) {
                        trackerC.track(StringDecoder.decode("", ""), jsonC)
                    }

                    val uuidC = UUID.randomUUID().toString()
                    val eEventC = StringDecoder.decode("", "")
                    val serverTsC = DebugFlags.now()
                    val sessLongC = countC.toLong()
                    val durLongC = durationC
                    val evC = Event(
                        0L,
                        uuidC,
                        eEventC,
                        serverTsC,
                        levelId = sessLongC,
                        levelTime = durLongC,
                        levelProgress = extraValue
                    )
                    EventReporter.reportEvent(evC)
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            }

            StringDecoder.decode("", "") -> {
                val countB = AppLifecycleTracker.sessionCount
                val durationB =
                    (System.currentTimeMillis() - AppLifecycleTracker.lastSyncTime) / 1000L
                val jsonB = JSONObject()
                try {
                    jsonB.put(StringDecoder.decode("", ""), countB)
                    jsonB.put(StringDecoder.decode("", ""), durationB)
                    if (id != null && !id.isBlank()) {
                        try {
                            val extrasB = JSONObject(id)
                            val keysB: Iterator<String> = extrasB.keys()
                            while (keysB.hasNext()) {
                                val k = keysB.next()
                                jsonB.put(k, extrasB.get(k))
                            }
                        } catch (e: JSONException) {
                            e.printStackTrace()
                            AppLogger.logError(AppLogger.TAG, StringDecoder.decode("", ""))
                        }
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
                val trackerB = ThinkingTracker.getSdk()
                if (trackerB != null) {
                    trackerB.track(StringDecoder.decode("", ""), jsonB)
                }
            }

            StringDecoder.decode("", "") -> {
                val countD = AppLifecycleTracker.sessionCount
                val durationD =
                    (System.currentTimeMillis() - AppLifecycleTracker.lastSyncTime) / 1000L
                val jsonD = JSONObject()
                try {
                    jsonD.put(StringDecoder.decode("", ""), countD)
                    jsonD.put(StringDecoder.decode("", ""), durationD)
                    if (id != null && !id.isBlank()) {
                        try {
                            val extrasD = JSONObject(id)
                            val keysD: Iterator<String> = extrasD.keys()
                            while (keysD.hasNext()) {
                                val k = keysD.next()
                                jsonD.put(k, extrasD.get(k))
                            }
                        } catch (e: JSONException) {
                            e.printStackTrace()
                            AppLogger.logError(AppLogger.TAG, StringDecoder.decode("", ""))
                        }
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
                val trackerD = ThinkingTracker.getSdk()
                if (trackerD != null) {
                    trackerD.track(StringDecoder.decode("", ""), jsonD)
                }
            }

            StringDecoder.decode("", "") -> AppLifecycleTracker.elapsedBase = System.currentTimeMillis()

            StringDecoder.decode("", "") -> {
                InterstitialManager.showInterstitial(StringDecoder.decode("", ""), true)
                val countE = AppLifecycleTracker.sessionCount
                val durationE =
                    (System.currentTimeMillis() - AppLifecycleTracker.lastSyncTime) / 1000L
                val jsonE = JSONObject()
                try {
                    jsonE.put(StringDecoder.decode("", ""), countE)
                    jsonE.put(StringDecoder.decode("", ""), durationE)
                    if (id != null && !id.isBlank()) {
                        try {
                            val extrasE = JSONObject(id)
                            val keysE: Iterator<String> = extrasE.keys()
                            while (keysE.hasNext()) {
                                val k = keysE.next()
                                jsonE.put(k, extrasE.get(k))
                            }
                        } catch (e: JSONException) {
                            e.printStackTrace()
                            AppLogger.logError(AppLogger.TAG, StringDecoder.decode("", ""))
                        }
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
                val trackerE = ThinkingTracker.getSdk()
                if (trackerE != null) {
                    trackerE.track(StringDecoder.decode("", ""), jsonE)
                }
                AppLifecycleTracker.lastSyncTime = System.currentTimeMillis()
                AppLifecycleTracker.elapsedBase = System.currentTimeMillis()
            }

            StringDecoder.decode("", "") -> {
                AppLifecycleTracker.lastSyncTime = System.currentTimeMillis()
                AppLifecycleTracker.elapsedBase = System.currentTimeMillis()
                InterstitialManager.hideBanner(StringDecoder.decode("", ""))
                InterstitialManager.cancelLoad(StringDecoder.decode("", ""))
                InterstitialManager.showBanner(StringDecoder.decode("", ""), BannerPosition.Bottom)
                val count = AppLifecycleTracker.sessionCount
                val json = JSONObject()
                json.put(StringDecoder.decode("", ""), count)
                TDAnalytics.setSuperProperties(json)
                try {
                    val props = JSONObject()
                    props.put(StringDecoder.decode("", ""), count)
                    if (id != null && !id.isBlank()) {
                        try {
                            val extras = JSONObject(id)
                            val keys: Iterator<String> = extras.keys()
                            while (keys.hasNext()) {
                                val k = keys.next()
                                props.put(k, extras.get(k))
                            }
                        } catch (ee: JSONException) {
                            ee.printStackTrace()
                            AppLogger.logError(AppLogger.TAG, StringDecoder.decode("", ""))
                        }
                    }
                    val trackSdk = ThinkingTracker.getSdk()
                    if (trackSdk != null) {
                        trackSdk.track(StringDecoder.decode("", ""), props)
                    }

                    val uuid = UUID.randomUUID().toString()
                    val eEvent = StringDecoder.decode("", "")
                    val serverTs = DebugFlags.now()
                    val sessLong = count.toLong()
                    val ev = Event(
                        0L,
                        uuid,
                        eEvent,
                        serverTs,
                        levelId = sessLong
                    )
                    EventReporter.reportEvent(ev)
                } catch (ee: JSONException) {
                    ee.printStackTrace()
                }

                val eventExtras = LinkedHashMap<String, Any>()
                eventExtras.put(StringDecoder.decode("", ""), count)
                MediationSdkBridge.trackEvent(StringDecoder.decode("", ""), eventExtras)
            }

            else -> {}
        }
    }

    fun notifyAdjustNoAttribution(flag: Ref.BooleanRef) {
        if (!flag.element) {
            flag.element = true
            if (listener != null) {
                listener!!.onAdjustCallBack(
                    false,
                    this.adjustNetwork,
                    this.adjustCreative,
                    this.adjustAdgroup,
                    this.adjustCreative2
                )
            }
        }
    }

    fun notifyAdjustAttribution(
        flag: Ref.BooleanRef,
        timeoutHandler: Handler,
        timeoutRunnable: Runnable,
        attribution: AdjustAttribution?
    ) {
        if (!flag.element) {
            flag.element = true
            timeoutHandler.removeCallbacks(timeoutRunnable)
            adjustAttribution = attribution
            if (listener != null) {
                listener!!.onAdjustCallBack(
                    true,
                    this.adjustNetwork,
                    this.adjustCreative,
                    this.adjustAdgroup,
                    this.adjustCreative2
                )
            }
        }
    }

    @JvmStatic
    fun loadSdkConfig(): SDKConfig? {
        if (sdkConfig == null) {
            val sb = StringBuilder()
            try {
                val stream = requireApplication().getResources().getAssets()
                    .open(StringDecoder.decode("", ""))
                val reader = InputStreamReader(stream)
                val br = BufferedReader(reader)
                var line: String?
                while ((br.readLine().also { line = it }) != null) {
                    sb.append(line)
                }
                br.close()
                reader.close()
                stream.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }

            val jsonStr = sb.toString()
            var parsedConfig: SDKConfig?
            try {
                val gson: Gson? = synchronized(JsonUtils::class.java) {
                    if (JsonUtils.gson == null) {
                        val gsonBuilder = GsonBuilder()
                        JsonUtils.gson = gsonBuilder.create()
                    }
                    JsonUtils.gson
                }
                parsedConfig = gson!!.fromJson(jsonStr, SDKConfig::class.java)
            } catch (e: JsonSyntaxException) {
                e.printStackTrace()
                parsedConfig = null
            }

            sdkConfig = parsedConfig

            if ((sdkConfig == null) || (sdkConfig!!.config_version != 140)) {
                throw IllegalArgumentException(StringDecoder.decode("", ""))
            }

            if ((sdkConfig != null) && (sdkConfig!!.urlOfPrivacy != null) && (sdkConfig!!.urlOfPrivacy!!.isBlank())) {
                AppLogger.logError(AppLogger.TAG, StringDecoder.decode("", ""))
                throw IllegalArgumentException(StringDecoder.decode("", ""))
            }

            if ((sdkConfig != null) && (sdkConfig!!.urlOfTerms != null) && (sdkConfig!!.urlOfTerms!!.isBlank())) {
                AppLogger.logError(AppLogger.TAG, StringDecoder.decode("", ""))
            }

            sdkSignList = ArrayList<String>()
            sdkSignList!!.add(StringDecoder.decode("", ""))
            sdkSignList!!.add(StringDecoder.decode("", ""))
            sdkSignList!!.add(StringDecoder.decode("", ""))
            sdkSignList!!.add(StringDecoder.decode("", ""))
            sdkSignList!!.add(StringDecoder.decode("", ""))
            sdkSignList!!.add(StringDecoder.decode("", ""))
            sdkSignList!!.add(StringDecoder.decode("", ""))

            val signOverride = sdkConfig?.sdk_sign

            if (signOverride != null && !signOverride.isEmpty()) {
                for (fingerprint in signOverride) {
                    if (!TextUtils.isEmpty(fingerprint) && sdkSignList != null) {
                        if (!sdkSignList!!.contains(fingerprint!!.trim())) {
                            sdkSignList!!.add(fingerprint.trim())
                        }
                    }
                }
            }

            // The app must be signed with one of the accepted signatures
            if (sdkSignList != null) {
                var matched = false
                for (sig in sdkSignList!!) {
                    if (FoolTools.isFool(requireApplication(), sig.trim())) {
                        matched = true
                        break
                    }
                }
                if (!matched) {
                    throw IllegalArgumentException(StringDecoder.decode("", ""))
                }
                AppLogger.logDebug(AppLogger.TAG, StringDecoder.decode("", ""))
            }
        }

        return sdkConfig
    }

    fun onFacebookInitialized() {
        AppLogger.logDebug(AppLogger.TAG, StringDecoder.decode("", ""))
    }

    fun setupFacebook() {
        try {
            val appId = AppInfo.getMetaData(requireApplication(), StringDecoder.decode("", ""))
            if (!TextUtils.isEmpty(appId) && StringDecoder.decode("", "") != appId) {
                FacebookSdk.sdkInitialize(requireApplication(),
                    FacebookSdk.InitializeCallback {
                        onFacebookInitialized()
                    })
                AppEventsLogger.activateApp(requireApplication())
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun handlePushIntent(intent: Intent) {
        var message = intent.getStringExtra(StringDecoder.decode("", ""))
        if (message != null) {
            if (message.isBlank()) {
                message = null
            }
            if (message != null) {
                val line1 = MessageFormatter.format("", "", StringBuilder(), message)
                AppLogger.logDebug(AppLogger.TAG, line1)
                try {
                    val props = JSONObject()
                    props.put(StringDecoder.decode("", ""), message)
                    val sdk = ThinkingTracker.getSdk()
                    if (sdk != null) {
                        sdk.track(StringDecoder.decode("", ""), props)
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
                listener?.onPushMessageClick(message)
            }
        }
    }

    fun openStorePage() {
        val line1 = StringDecoder.decode("", "")
        AppLogger.logDebug(AppLogger.TAG, line1)
        ThreadUtils.runOnMain(Runnable {
            openStorePageNow()
        })
    }

    fun openStorePageNow() {
        val activity = currentActivityRef!!.get()
        if (activity != null) {
            val packageName = activity.packageName
            BrowserLauncher.openLink(activity, packageName)
        }
    }

    fun openLoadingDialog(act: Activity) {
        ReviewHelper.requestReview(act)
    }

    // EvlaLinSdk.googleLogin: asks for the player's Google account; its id starts the SDK's own login
    // (app/ads/LoginFlowLambda), a failure is reported as LOGIN_GP_FAIL
    fun signInGooglePlay() {
        val activity = currentActivityRef.get() ?: return
        showLoadingDialog()
        CredentialRequester.requestGoogleCredential(
            activity,
            loadSdkConfig()?.web_client_id ?: "",
            { gpId -> LoginManager.onLoginStart(gpId) },
            { e -> LoginManager.reportLoginState(LoginState.LOGIN_GP_FAIL, e.message ?: "") }
        )
    }

    // EvlaLinSdk.cleanSdkLocalData: signs out of Google, clears the key-value stores, the login state,
    // the ThinkingData account and the event store, then answers the callback
    fun logoutGooglePlay(callback: WCallback<String>) {
        currentActivityRef.get()?.let { GoogleSignIn.getClient(it, GoogleSignInOptions.DEFAULT_SIGN_IN).signOut() }
        KeyValueStore.store?.clearAll()
        MmkvStorage.mmkv?.clearAll()
        LoginManager.userToken = ""
        LoginManager.loginState = LoginState.LOGIN_GP_LOGOUT
        TDAnalytics.logout()
        CoroutineScope(Dispatchers.IO).launch {
            EventDatabase.INSTANCE?.clearAllTables()
            ThreadUtils.runOnMain(Runnable { callback.onCall("") })
        }
    }

    fun startTestPanelNow() {
        val activity = currentActivityRef!!.get()
        if (activity != null) {
            startActivitySafely(activity, Intent(activity, TestPanelActivity::class.java))
        }
    }

    fun startActivitySafely(activity: Activity, intent: Intent?) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivity(Landroid/content/Intent;)V")
        if (intent == null) {
            return
        }
        activity.startActivity(intent)
    }
}
