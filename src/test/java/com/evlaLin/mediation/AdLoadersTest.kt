/*
 * Robolectric tests drive the platform ad loaders and the ad pool directly. Each test first starts
 * HostExample for an activity, then sets SdkCore's activity references to choose whether a loader
 * sees one. A load without an activity must leave each loader IDLE, and a banner's second load
 * must clear its loading state. A native without a container must survive updateLayout, and the
 * pool's wait must call back exactly once.
 */
package com.evlaLin.mediation

import ad.display.AdLoader2
import ad.display.AdPlacement
import ad.display.AdState
import ad.show.AdPool
import ad.show.AdType
import ad.show.SdkCore
import ads.adapter.InterstitialAdWrapper
import ads.levelplay.BannerAdManager
import ads.levelplay.InterstitialAdController
import ads.levelplay.LevelPlayRewardedAdapter
import ads.levelplay.NativeAdController
import android.app.Activity
import com.evlaLin.mediation.sdk.bean.AdConfigBean
import example.HostExample
import example.HostExample.Companion.idle
import java.lang.ref.SoftReference
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The platforms' ad loaders and the ad pool's wait for them, as the pool drives them after the start of HostExample. */
@RunWith(RobolectricTestRunner::class)
class AdLoadersTest {
    private lateinit var activity: Activity

    @Before
    fun start() {
        activity = HostExample.start()
    }

    @Test
    fun aLoadWithoutAnActivityFailsAndLeavesTheLoaderFreeToLoadAgain() {
        // A SoftReference holding null stands for no current activity, so every load below has
        // nothing to attach to.
        SdkCore.currentActivityRef = SoftReference(null)
        val native = NativeAdController().apply { firstRequest = false }
        listOf(InterstitialAdWrapper(), InterstitialAdController(), LevelPlayRewardedAdapter(), native).forEach { loader ->
            loader.load("unit-1", null)
            // The class name is the assertion message, so a failure names the loader that left
            // IDLE.
            assertEquals(loader.javaClass.name, AdState.IDLE, loader.loadState)
        }
    }

    @Test
    fun aReloadedBannerIsNotReadyBeforeItsNewViewLoads() {
        SdkCore.currentActivityRef = SoftReference(activity)
        listOf<AdLoader2>(BannerAdManager(), app.ads.BannerAd()).forEach { banner ->
            banner.load("banner-1", null)
            // After the queued work runs, the first load must still be in progress before the
            // reload.
            idle()
            assertTrue(banner.javaClass.name, banner.isLoading())
            banner.load("banner-1", null) // the pool's reload of a banner that was shown
            assertFalse(banner.javaClass.name, banner.isLoading())
        }
    }

    @Test
    fun aNativeWithoutItsContainerKeepsItsLayoutOnARotation() {
        SdkCore.currentActivityRef = SoftReference(null) // the loader was made with no activity: it has no container
        val native = NativeAdController()
        SdkCore.pendingActivityRef = SoftReference(activity)
        native.updateLayout() // what FullAdActivity does on a rotation
    }

    @Test
    fun theWaitForLoadsAnswersOnceWhenTheRestLoadAfterItsTimeout() {
        // Two interstitial placements, inter-1 and inter-2, put into the pool's cache under
        // INTERSTITIAL's key so requestAdInternal finds them.
        val placements = (1..2).map { AdPlacement(AdConfigBean("", AdType.INTERSTITIAL, "", "inter-$it", false)) }
        AdPool.adCache[AdType.INTERSTITIAL.key] = placements.toMutableList()
        val answers = mutableListOf<AdPlacement?>()
        // Asks for 1 interstitial; the callback records each answer it receives and returns true.
        AdPool.requestAdInternal(AdType.INTERSTITIAL, 1, { answers += it; true })
        // The first placement finishing its load answers the request. The second finishes only
        // after idle(2), past the wait's timeout, and must not add a second answer.
        placements[0].currentAd!!.invoke(true)
        idle(2)
        assertEquals(1, answers.size)
        placements[1].currentAd!!.invoke(true)
        assertEquals(1, answers.size)
    }
}
