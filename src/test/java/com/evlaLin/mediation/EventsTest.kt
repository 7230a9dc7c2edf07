package com.evlaLin.mediation

import com.evlaLin.mediation.sdk.bean.SDKConfig
import android.app.Activity
import com.google.gson.Gson
import ad.show.AppLifecycleTracker
import ad.show.SdkCore
import app.util.KeyValueStore
import app.util.ThinkingTracker
import com.adjust.sdk.AdjustAttribution
import com.evlaLin.mediation.sdk.EvlaLinSdk
import com.evlaLin.mediation.sdk.enums.MaxResourceType
import example.HostExample
import example.HostExample.Companion.idle
import java.util.concurrent.CopyOnWriteArrayList
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog
import strings.StringDecoder

/**
 * Events, strategy and tracking, started as the game starts the SDK. Every hidden key of the key-value store
 * is the same blank key here, so each test sets what it reads right before the call.
 */
@RunWith(RobolectricTestRunner::class)
class EventsTest {
    private val heard = CopyOnWriteArrayList<String>()
    private val hidden = StringDecoder.decode("", "")

    @Before
    fun startTheSdk() {
        // the game's config with its ThinkingData project, so the tracker runs
        val config = HostExample.CONFIG.replace("\"ta_config\":null", "\"ta_config\":{\"app_id\":\"ta-app\",\"server_url\":\"https://ta.invalid\"}")
        HostExample.start(HostExample.recorder(heard), Gson().fromJson(config, SDKConfig::class.java))
    }

    @Test
    fun requestGameConfigAnswersTheStoredStrategies() {
        // what the game-config fetch stores, and the strategy chosen for the scene before
        KeyValueStore.putString(hidden, """[{"channels":[],"country":[],"scene_name":"level","user_type":"",
            "strategy":[{"rate":1,"strategy_id":"s1"},{"rate":1,"strategy_id":"s2"}]}]""")
        KeyValueStore.putString(hidden + "level", "s2")
        EvlaLinSdk.requestGameConfig()
        idle(1)
        assertEquals(listOf("onGameStrategyUpdate true 1"), heard.filter { it.startsWith("onGameStrategyUpdate") })
        // the chosen strategy ids are appended to the ThinkingData user
        assertTrue(ThinkingTracker.getSdk()!!.records.any {
            it.getString("#type") == "user_uniq_append" && it.getJSONObject("properties").optJSONArray(hidden)?.toString() == "[\"s2\"]"
        })
    }

    @Test
    fun theThinkingDataCallbackKeepsNoActivity() {
        // ThinkingData keeps its super-properties callback for good; the tracker starts from the game's activity
        ThinkingTracker.sdk = null
        val sdk = ThinkingTracker.getSdk()!!
        val handler = sdk.javaClass.getDeclaredField("dynamicSuperProperties").apply { isAccessible = true }.get(sdk)!!
        assertTrue(handler.javaClass.declaredFields.none { it.isAccessible = true; it.get(handler) is Activity })
    }

    @Test
    fun setUserSceneReachesItsTracker() {
        EvlaLinSdk.setUserScene(hidden, 7, """{"coins":30}""")
        idle(1)
        assertEquals(7, AppLifecycleTracker.sessionCount)
        assertTrue(ThinkingTracker.getSdk()!!.records.any { it.getJSONObject("properties").optInt("coins") == 30 })
    }

    @Test
    fun trackMaxEventReachesTheMaxEventService() {
        EvlaLinSdk.trackMaxEvent("level_up")
        assertTrue(ShadowLog.getLogsForTag("AppLovinSdk").any { it.msg == "Event level_up null" })
    }

    @Test
    fun virtualResourceTransactionsReachTheMaxEventService() {
        // the type's value and the amount share the one blank hidden key, so the amount is what the event keeps
        EvlaLinSdk.trackMaxVirtualResourceTransaction(MaxResourceType.EARNED, 150)
        EvlaLinSdk.trackMaxVirtualResourceTransaction(MaxResourceType.SPENT, 40)
        assertEquals(listOf("Event  {=150}", "Event  {=40}"), ShadowLog.getLogsForTag("AppLovinSdk").map { it.msg }.filter { it.startsWith("Event  ") })
    }

    @Test
    fun adjustInfoAnswersFromTheAttributionAdjustGives() {
        // no attribution yet: after 8 s the callback reports none
        KeyValueStore.putString(hidden, "")
        EvlaLinSdk.requestAdjustInfo()
        idle(9)
        assertEquals(listOf("onAdjustCallBack false "), heard.filter { it.startsWith("onAdjust") })
        // the attribution listener SdkCore gives Adjust hears one
        SdkCore.onAdjustAttributionChanged(AdjustAttribution().apply { campaign = "camp"; adgroup = "group"; creative = "cre" })
        heard.clear()
        EvlaLinSdk.requestAdjustInfo()
        idle(1)
        assertEquals(listOf("onAdjustCallBack true "), heard.filter { it.startsWith("onAdjust") })
        assertEquals(listOf("camp", "group", "cre", ""),
            listOf(EvlaLinSdk.getCampaign(), EvlaLinSdk.getAdgroup(), EvlaLinSdk.getCreative(), EvlaLinSdk.getNetwork()))
    }
}
