/*
 * Robolectric tests call the game-facing EvlaLinSdk show and hide methods and check two things:
 * the listener events recorded in heard, as "event placementId" strings, and how many matching ad
 * views are visible in the activity's window. Setup starts HostExample with a recording listener,
 * waits out the native's first load and the 800 ms show gap, then clears the log. Teardown hides
 * every banner and native so no view carries into the next test.
 */
package com.evlaLin.mediation

import ad.show.SdkCore
import android.app.Activity
import android.view.View
import android.view.ViewGroup
import com.evlaLin.mediation.sdk.EvlaLinSdk
import com.evlaLin.mediation.sdk.enums.AdBanType
import com.evlaLin.mediation.sdk.enums.BannerPosition
import com.evlaLin.mediation.sdk.enums.NativePosition
import com.ironsource.mediationsdk.ads.nativead.NativeAdLayout
import com.unity3d.mediation.banner.LevelPlayBannerAdView
import example.HostExample
import example.HostExample.Companion.idle
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The ad jobs as the game calls them, after the start of HostExample, on the platform its config starts. */
@RunWith(RobolectricTestRunner::class)
class AdShowJobsTest {
    private val heard = mutableListOf<String>()
    /**
     * Listener from HostExample that appends each callback it gets to heard.
     */
    private val listener = HostExample.recorder(heard)
    private lateinit var activity: Activity

    @Before
    fun start() {
        activity = HostExample.start(listener)
        idle(5) // the native's first load waits 5 s
        // the SDK ignores a show of a type that follows another within 800 ms (wall clock)
        Thread.sleep(900)
        // Cleared so start-up callbacks do not enter the tests' exact event lists.
        heard.clear()
    }

    @After
    fun hideAll() {
        // JUnit runs this after every test, pass or fail, so a banner or native left shown does
        // not leak into the next test.
        EvlaLinSdk.hideAllBanner()
        EvlaLinSdk.hideAllNative()
        idle(1)
    }

    /**
     * Counts visible views of the given type in the tree rooted at view, recursing into every
     * ViewGroup child. A view counts only if it is an instance of type and isShown. Example: a
     * decor view holding one shown banner and one hidden banner gives 1.
     */
    private fun count(view: View, type: Class<*>): Int =
        (if (type.isInstance(view) && view.isShown) 1 else 0) +
            ((view as? ViewGroup)?.let { g -> (0 until g.childCount).sumOf { count(g.getChildAt(it), type) } } ?: 0)

    /**
     * Starts from the window's decor view so views added anywhere in the activity are counted.
     */
    private fun shown(type: Class<*>) = count(activity.window.decorView, type)

    @Test
    fun bannerShownAndHidden() {
        EvlaLinSdk.showBannerAd("banner-a", BannerPosition.Bottom, false)
        idle(1)
        assertEquals(listOf("onBannerShow banner-a"), heard)
        // Exactly one banner view must be on screen, not zero and not a duplicate.
        assertEquals(1, shown(LevelPlayBannerAdView::class.java))
        EvlaLinSdk.hideBannerAd("banner-a")
        idle(1)
        assertEquals("onBannerRemoved banner-a", heard.last())
        assertEquals(0, shown(LevelPlayBannerAdView::class.java))
    }

    @Test
    fun hideAllBannerRemovesTheShownBanner() {
        EvlaLinSdk.showBannerAd("banner-b", BannerPosition.Top, false)
        idle(1)
        EvlaLinSdk.hideAllBanner()
        idle(1)
        assertEquals(listOf("onBannerShow banner-b", "onBannerRemoved banner-b"), heard)
        assertEquals(0, shown(LevelPlayBannerAdView::class.java))
    }

    @Test
    fun interstitialShownThenClosed() {
        EvlaLinSdk.showInterAd("inter-a")
        idle(1)
        assertEquals(listOf("onInterstitialShow inter-a"), heard)
        // After four more idle steps the interstitial has closed with no call from the test,
        // adding its close event.
        idle(4)
        assertEquals(listOf("onInterstitialShow inter-a", "onInterstitialClose inter-a"), heard)
    }

    @Test
    fun rewardedShownThenClosedRewarded() {
        EvlaLinSdk.showRewardAd("reward-a")
        idle(5)
        // The close event ends with true, the flag the listener receives with the close.
        assertEquals(listOf("onRewardVideoShow reward-a", "onRewardVideoClose reward-a true"), heard)
    }

    @Test
    fun nativeShownInBothFormsAndHidden() {
        EvlaLinSdk.showNative("native-a", NativePosition.Bottom)
        idle(1)
        assertEquals(listOf("onNativeShow native-a"), heard)
        assertEquals(1, shown(NativeAdLayout::class.java))
        EvlaLinSdk.hideNative("native-a")
        idle(1)
        assertEquals("onNativeRemoved native-a", heard.last())
        assertEquals(0, shown(NativeAdLayout::class.java))
        // the one native unit reloads once hidden, then shows in the other form
        Thread.sleep(900)
        EvlaLinSdk.showNative("native-b", NativePosition.TOP, 20, 40)
        idle(1)
        assertEquals("onNativeShow native-b", heard.last())
        assertEquals(1, shown(NativeAdLayout::class.java))
    }

    @Test
    fun hideAllNativeRemovesEveryNative() {
        EvlaLinSdk.showNative("native-c", NativePosition.Bottom)
        idle(1)
        EvlaLinSdk.hideAllNative()
        idle(1)
        assertEquals(listOf("onNativeShow native-c", "onNativeRemoved native-c"), heard)
        assertEquals(0, shown(NativeAdLayout::class.java))
    }

    @Test
    fun removeAdHidesAndStopsItsType() {
        EvlaLinSdk.showBannerAd("banner-c", BannerPosition.Bottom, false)
        idle(1)
        try {
            // Banning banners removes the one already shown, so onBannerRemoved follows.
            EvlaLinSdk.setRemoveAd(AdBanType.BANNER, true)
            idle(1)
            assertTrue(EvlaLinSdk.isRemoveAd(AdBanType.BANNER))
            // A banner show while banned fails with the code the expected list records instead of
            // showing.
            EvlaLinSdk.showBannerAd("banner-c", BannerPosition.Bottom, false)
            idle(1)
            // A rewarded show while rewards are banned gives a close with true and no show event.
            EvlaLinSdk.setRemoveAd(AdBanType.REWARD, true)
            EvlaLinSdk.showRewardAd("reward-b")
            idle(1)
        } finally {
            // Sets ALL back to false even if a step above throws, so the bans set here do not
            // reach other tests.
            EvlaLinSdk.setRemoveAd(AdBanType.ALL, false)
        }
        assertEquals(listOf("onBannerShow banner-c", "onBannerRemoved banner-c", "onBannerShowFail banner-c 10000012",
            "onRewardVideoClose reward-b true"), heard)
    }

    @Test
    fun showBeforeTheSdkIsReadyFails() {
        // With sdkReady false every show call fails with the same code, before any idle step. The
        // finally block restores the flag so other tests are unaffected.
        SdkCore.sdkReady = false
        try {
            EvlaLinSdk.showInterAd("inter-b")
            EvlaLinSdk.showRewardAd("reward-c")
            EvlaLinSdk.showBannerAd("banner-d", BannerPosition.Bottom, false)
            EvlaLinSdk.showNative("native-d", NativePosition.Bottom)
        } finally {
            SdkCore.sdkReady = true
        }
        assertEquals(listOf("onInterstitialShowFail inter-b 10000016", "onRewardVideoShowFail reward-c 10000016",
            "onBannerShowFail banner-d 10000016", "onNativeShowFail native-d 10000016"), heard)
    }
}
