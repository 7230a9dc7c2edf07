package com.evlaLin.mediation

import ad.show.AppLifecycleTracker
import android.app.Activity
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import app.strategy.AdStrategyManager
import com.evlaLin.mediation.ad.FullAdActivity
import com.evlaLin.mediation.sdk.EvlaLinSdk
import com.evlaLin.mediation.sdk.bean.Strategy
import com.evlaLin.mediation.sdk.enums.NativePosition
import example.HostExample
import example.HostExample.Companion.idle
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * The jobs of the SDK's own ad scenes, whose names are hidden (blank here): the native shown full screen and the
 * timed interstitial. Both need the scene's strategy switched on.
 */
@RunWith(RobolectricTestRunner::class)
class AdSceneJobsTest {
    private val heard = mutableListOf<String>()
    private val listener = HostExample.recorder(heard)

    private lateinit var game: Activity

    @Before
    fun start() {
        game = HostExample.start(listener)
        // the scene's strategy, switched on (a fetched one can't be picked here: the digest's name is hidden too)
        AdStrategyManager.strategies[""] = Strategy(mutableMapOf(), 1, 100, "on")
        idle(5) // the native's first load waits 5 s
    }

    @Test
    fun nativeShownFullScreenClosesAfterItsCountdown() {
        EvlaLinSdk.showNative("", NativePosition.Bottom)
        idle(1)
        val intent = shadowOf(game).nextStartedActivity
        assertEquals(FullAdActivity::class.java.name, intent.component?.className)
        val page = Robolectric.buildActivity(FullAdActivity::class.java, intent).setup().get()
        val close = page.findViewById<ImageView>(R.id.iv_ad_close)
        val countdown = page.findViewById<TextView>(R.id.tv_time)
        assertEquals(View.GONE, close.visibility)
        idle(14)
        assertEquals(listOf(View.VISIBLE, View.GONE), listOf(countdown.visibility, close.visibility))
        idle(1)
        assertEquals(listOf(View.GONE, View.VISIBLE), listOf(countdown.visibility, close.visibility))
        close.performClick()
        idle(1)
        assertTrue(page.isFinishing)
        assertEquals(listOf("onInterstitialClose "), heard.filterNot { it.startsWith("onSdkLogin") })
    }

    @Test
    fun timedInterstitialRunsOnlyWhileEnabled() {
        EvlaLinSdk.setInterTimeSceneEnable(false)
        Thread.sleep(6000)
        idle(1)
        assertFalse(AppLifecycleTracker.reportPending)
        EvlaLinSdk.setInterTimeSceneEnable(true)
        Thread.sleep(6000)
        idle(1)
        assertTrue(AppLifecycleTracker.reportPending)
    }
}
