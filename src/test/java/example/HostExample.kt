package example

import ad.show.AdPool
import ad.show.InterstitialManager
import ad.show.SdkCore
import android.app.Activity
import android.net.ConnectivityManager
import android.os.Looper
import androidx.room.Room
import androidx.startup.InitializationProvider
import com.evlaLin.mediation.room.EventDatabase
import com.evlaLin.mediation.sdk.EvlaLinSdk
import com.evlaLin.mediation.sdk.EvlaLinSdkListener
import com.evlaLin.mediation.sdk.bean.GameStrategy
import com.evlaLin.mediation.sdk.bean.LoginResponse
import com.evlaLin.mediation.sdk.bean.SDKConfig
import com.evlaLin.mediation.sdk.bean.UnAckOrderBean
import com.evlaLin.mediation.sdk.enums.AdErrorCode
import com.evlaLin.mediation.sdk.enums.LoginState
import com.evlaLin.mediation.sdk.enums.ProductType
import com.evlaLin.mediation.sdk.models.ProductInfo
import com.evlaLin.mediation.sdk.models.PurchaseInfo
import com.google.gson.GsonBuilder
import java.time.Duration
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * What a game does to start the SDK, under Robolectric: its config (the asset's name is hidden, so the game
 * hands SdkCore the parsed config as loadSdkConfig would), EvlaLinSdk.init, then registerSdkListener from its
 * activity; the listener prints each callback. The sdk type is blank like every hidden name, so the config
 * names the platform the code maps that name to.
 */
@RunWith(RobolectricTestRunner::class)
class HostExample {
    @Test
    fun startTheSdk() {
        start()
        println("sdkReady=${SdkCore.sdkReady} platform=${InterstitialManager.strategyConfigs.values} init=${InterstitialManager.initState}")
        println("ad placements: " + AdPool.adCache.values.flatten().map { "${it.config.adPosition} ${it.loader?.javaClass?.simpleName} ready=${it.isLoaderReady}" })
    }

    companion object {
        val CONFIG = """{"config_version":140,"package_name":"com.melrovan.zhfx.en.gp","sdk_app_id":"","sdk_sign":[],
            "urlOfPrivacy":"","urlOfTerms":"","app_name":"Game","ta_config":null,"web_client_id":null,
            "adjust_config":{"app_token":"","sdk_iap_revenue_token":""},"fb_config":{},"gp_config":null,
            "ad_config":{"default_sdk_type":"","admob_application_id":"admob-app","is_appKey":"is-app-key",
              "max_appKey":"max-app-key","max_review_api_key":"",
              "splashIds":[{"ad_pos":"splash-unit","ad_type":"","is_low":false}],
              "bannerIds":[{"ad_pos":"banner-unit","ad_type":"","is_low":false}],
              "interIds":[{"ad_pos":"inter-unit","ad_type":"","is_low":false}],
              "rewardIds":[{"ad_pos":"reward-unit","ad_type":"","is_low":false}],
              "nativeIds":[{"ad_pos":"native-unit","ad_type":"","is_low":false}]}}"""

        // Starts the SDK as the game does and runs the main looper until the SDK is ready: the attribution
        // timer runs on the looper's clock, the strategy wait (10 s) on the wall clock.
        fun start(listener: EvlaLinSdkListener = PrintingListener(), config: SDKConfig = GsonBuilder().create().fromJson(CONFIG, SDKConfig::class.java)): Activity {
            // Hidden names (digest algorithms, table SQL) throw on the SDK's background threads here; the game's
            // handler prints them (Crashlytics, which the SDK starts, ends the process when no handler is set)
            Thread.setDefaultUncaughtExceptionHandler { thread, e -> println("uncaught on ${thread.name}: $e") }
            val app = RuntimeEnvironment.getApplication()
            // The code asks for system services by hidden (blank) names: the start-up asks for connectivity
            shadowOf(app).setSystemService("", app.getSystemService(ConnectivityManager::class.java))
            Robolectric.setupContentProvider(InitializationProvider::class.java, "com.melrovan.zhfx.en.gp.androidx-startup")
            SdkCore.sdkConfig = config
            // The event store's database name is hidden too: the SDK takes the database it is handed
            EventDatabase.INSTANCE = Room.inMemoryDatabaseBuilder(app, EventDatabase::class.java).build()
            val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
            EvlaLinSdk.init(app)
            EvlaLinSdk.registerSdkListener(activity, listener)
            for (step in 0 until 120) {
                if (SdkCore.sdkReady) break
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
                Thread.sleep(250)
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
            return activity
        }

        // Idles the main looper while the SDK's background work runs, until [heard] holds [callback] after [from].
        fun await(heard: List<String>, callback: String, from: Int = 0): String {
            repeat(500) {
                heard.drop(from).lastOrNull { it.startsWith(callback) }?.let { return it }
                idle()
                Thread.sleep(10)
            }
            throw AssertionError("never heard $callback; heard $heard")
        }

        // A listener that prints each callback and records it in [heard]
        fun recorder(heard: MutableList<String>) = object : PrintingListener() {
            override fun heard(callback: String) { super.heard(callback); heard += callback }
        }

        // Runs the main looper [seconds] on, a second at a time, so that what each second posts runs within the wait,
        // with a moment for the SDK's background work after each
        fun idle(seconds: Long) = repeat(seconds.toInt()) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); Thread.sleep(100)
        }

        // Runs what the main looper holds now
        fun idle() = shadowOf(Looper.getMainLooper()).idle()
    }

    open class PrintingListener : EvlaLinSdkListener {
        open fun heard(callback: String) = println("listener: $callback")
        override fun onSdkLogin(isSuccess: Boolean, response: LoginResponse?, errorMsg: String?) = heard("onSdkLogin $isSuccess $errorMsg")
        override fun onGpLoginCallBack(loginState: LoginState, msg: String?) = heard("onGpLoginCallBack $loginState $msg")
        override fun onBannerShow(adScene: String) = heard("onBannerShow $adScene")
        override fun onBannerRemoved(adScene: String) = heard("onBannerRemoved $adScene")
        override fun onBannerShowFail(adScene: String, adErrorCode: AdErrorCode) = heard("onBannerShowFail $adScene ${adErrorCode.code}")
        override fun onNativeShow(adScene: String) = heard("onNativeShow $adScene")
        override fun onNativeRemoved(adScene: String) = heard("onNativeRemoved $adScene")
        override fun onNativeShowFail(adScene: String, adErrorCode: AdErrorCode) = heard("onNativeShowFail $adScene ${adErrorCode.code}")
        override fun onInterstitialShow(adScene: String) = heard("onInterstitialShow $adScene")
        override fun onInterstitialClose(adScene: String) = heard("onInterstitialClose $adScene")
        override fun onInterstitialShowFail(adScene: String, adErrorCode: AdErrorCode) = heard("onInterstitialShowFail $adScene ${adErrorCode.code}")
        override fun onRewardVideoShow(adScene: String) = heard("onRewardVideoShow $adScene")
        override fun onRewardVideoClose(adScene: String, isUserRewarded: Boolean) = heard("onRewardVideoClose $adScene $isUserRewarded")
        override fun onRewardVideoShowFail(adScene: String, adErrorCode: AdErrorCode) = heard("onRewardVideoShowFail $adScene ${adErrorCode.code}")
        override fun onPurchaseSuccess(purchases: PurchaseInfo) = heard("onPurchaseSuccess ${purchases.product}")
        override fun onPurchaseFail(productId: String, errorCode: Int, errorTypeName: String, errorMsg: String) = heard("onPurchaseFail $productId $errorCode")
        override fun onAckPurchaseCallBack(isSuccess: Boolean, errorMsg: String?) = heard("onAckPurchaseCallBack $isSuccess")
        override fun onPurchasedProductsFetched(productType: ProductType, purchases: List<PurchaseInfo>) = heard("onPurchasedProductsFetched $productType ${purchases.size}")
        override fun onUnAckPurchaseListFetched(unAckPurchaseList: List<UnAckOrderBean>) = heard("onUnAckPurchaseListFetched ${unAckPurchaseList.size}")
        override fun onProductsFetched(productList: List<ProductInfo>) = heard("onProductsFetched ${productList.size}")
        override fun onPushMessageClick(pushId: String) = heard("onPushMessageClick $pushId")
        override fun onGameStrategyUpdate(isSuccess: Boolean, strategyMap: Map<String, GameStrategy>) = heard("onGameStrategyUpdate $isSuccess ${strategyMap.size}")
        override fun onAdjustCallBack(isSuccess: Boolean, network: String?, campaign: String?, adGroup: String?, creative: String?) = heard("onAdjustCallBack $isSuccess $network")
        override fun onDataTransferCallBack(oldGaid: String?, newGaid: String?) = heard("onDataTransferCallBack")
        override fun onReviewTriggerFail(errorMsg: String?) = heard("onReviewTriggerFail $errorMsg")
    }
}
