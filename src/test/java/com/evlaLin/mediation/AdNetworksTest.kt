package com.evlaLin.mediation

import ad.display.AdTracker
import ad.show.AdPool
import ad.show.InterstitialManager
import ads.adapter.MediationSdkBridge
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.ProcessLifecycleOwner
import app.ads.AdRevenueReporter
import app.strategy.AdStrategyManager
import com.evlaLin.mediation.sdk.EvlaLinSdk
import com.evlaLin.mediation.sdk.bean.SDKConfig
import com.evlaLin.mediation.sdk.bean.Strategy
import com.evlaLin.mediation.sdk.enums.BannerPosition
import com.evlaLin.mediation.sdk.enums.NativePosition
import com.google.gson.Gson
import com.tiktok.TikTokBusinessSdk
import example.HostExample
import example.HostExample.Companion.idle
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast

/**
 * The ad platforms the config can choose. Every hidden sdk-type name is blank, so the start-up always takes the first
 * of its list (LevelPlay); the test starts the platform the config's type would have named, as SdkCore does: registered
 * under the type's name, then started with the config's key. Revenue is looked for at TikTok's reporter, the last of
 * the reporters each paid impression reaches.
 */
@RunWith(RobolectricTestRunner::class)
class AdNetworksTest {
    private val heard = mutableListOf<String>()
    private val listener = HostExample.recorder(heard)
    private val appOpenScene = Strategy(mutableMapOf(), 1, 100, "on") // the app-open scene's (hidden name), switched on

    private fun revenueReports() = TikTokBusinessSdk.trackedEvents.size

    // Starts the SDK, then the platform (null: the one the start-up chose), with the app-open scene on while it starts
    private fun startOn(platform: AdTracker?, key: String) {
        // the game's privacy page (MAX asks for it) and a TikTok config, which switches TikTok's revenue reports on
        val config = Gson().fromJson(HostExample.CONFIG.replace("\"urlOfPrivacy\":\"\"", "\"urlOfPrivacy\":\"https://game.example/privacy\"")
            .replace("\"ta_config\":null", "\"tiktok_config\":{\"app_id\":\"tt-app\",\"app_secret\":\"tt\"}"), SDKConfig::class.java)
        val game = HostExample.start(listener, config)
        if (platform != null) {
            AdStrategyManager.strategies[""] = appOpenScene
            AdPool.adCache.clear()
            InterstitialManager.strategyConfigs[""] = platform
            platform.showAd(game, key)
            for (step in 0 until 50) if (!platform.isAvailable()) { idle(1); Thread.sleep(100) }
        }
        idle(6)
        AdStrategyManager.strategies.remove("")
        Thread.sleep(900) // the SDK ignores a show within 800 ms of another
        heard.clear()
    }

    private fun showEachAdType() {
        val before = revenueReports()
        EvlaLinSdk.showInterAd("inter-a")
        idle(5)
        Thread.sleep(900)
        EvlaLinSdk.showRewardAd("reward-a")
        idle(5)
        Thread.sleep(900)
        EvlaLinSdk.showBannerAd("banner-a", BannerPosition.Bottom, false)
        idle(2)
        Thread.sleep(900)
        EvlaLinSdk.showNative("native-a", NativePosition.Bottom)
        idle(2)
        EvlaLinSdk.hideBannerAd("banner-a")
        EvlaLinSdk.hideNative("native-a")
        idle(1)
        assertEquals(listOf("onInterstitialShow inter-a", "onInterstitialClose inter-a", "onRewardVideoShow reward-a",
            "onRewardVideoClose reward-a true", "onBannerShow banner-a", "onNativeShow native-a", "onBannerRemoved banner-a",
            "onNativeRemoved native-a"), heard)
        assertEquals(4, revenueReports() - before)
    }

    // The app-open ad: shown once the platform has started, and again when the game comes back to the foreground
    private fun appOpenShownAtStartAndOnReturn(platform: AdTracker, key: String) {
        val before = revenueReports()
        startOn(platform, key)
        assertEquals(1, revenueReports() - before)
        AdStrategyManager.strategies[""] = appOpenScene
        val process = ProcessLifecycleOwner.get().lifecycle as LifecycleRegistry
        process.handleLifecycleEvent(Lifecycle.Event.ON_STOP)
        idle(1)
        process.handleLifecycleEvent(Lifecycle.Event.ON_RESUME)
        idle(6)
        AdStrategyManager.strategies.remove("")
        assertEquals(2, revenueReports() - before)
    }

    @Test
    fun levelPlayShowsEachAdTypeAndReportsRevenue() {
        startOn(null, "")
        showEachAdType()
    }

    @Test
    fun maxShowsEachAdTypeAndAppOpenAdsAndReportsRevenue() {
        appOpenShownAtStartAndOnReturn(MediationSdkBridge, "max-app-key")
        showEachAdType()
    }

    @Test
    fun admobShowsEachAdTypeAndAppOpenAdsAndReportsRevenue() {
        appOpenShownAtStartAndOnReturn(AdRevenueReporter, "admob-app")
        showEachAdType()
    }

    @Test
    fun debuggersReachTheirPlatforms() {
        HostExample.start(listener)
        EvlaLinSdk.showAdmobMediationDebugger()
        EvlaLinSdk.showISMediationDebugger()
        EvlaLinSdk.showMaxMediationDebugger()
        idle(1)
        assertEquals(listOf("MobileAds", "LevelPlay", "AppLovinSdk"),
            ShadowLog.getLogs().map { it.tag }.filter { it in setOf("MobileAds", "LevelPlay", "AppLovinSdk") })
        assertEquals(null, ShadowToast.getLatestToast()) // the ad inspector closed without an error
    }
}
