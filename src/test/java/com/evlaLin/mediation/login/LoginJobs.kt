package com.evlaLin.mediation.login

import ad.show.SdkCore
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import app.ads.LoginFlowLambda
import app.strategy.AdStrategyManager
import app.util.KeyValueStore
import com.evlaLin.mediation.R
import com.evlaLin.mediation.dialog.DataMigrationActivity
import com.evlaLin.mediation.dialog.GameAnnouncementActivity
import com.evlaLin.mediation.dialog.LoginTipsActivity
import com.evlaLin.mediation.sdk.EvlaLinSdk
import com.evlaLin.mediation.sdk.EvlaLinSdkListener
import com.evlaLin.mediation.sdk.bean.SDKConfig
import com.google.gson.Gson
import example.HostExample
import com.evlaLin.mediation.sdk.bean.Strategy
import com.evlaLin.mediation.sdk.bean.WCallback
import com.evlaLin.mediation.sdk.enums.LoginState
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.common.GoogleApiAvailability
import com.google.android.gms.common.api.CommonStatusCodes
import com.google.android.gms.common.api.Scope
import com.google.android.gms.common.api.Status
import java.lang.reflect.Proxy
import java.time.Duration
import java.util.concurrent.CopyOnWriteArrayList
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import ui.LoginTipsType

/** The login and account jobs, each in its own class (the SDK's state lives in objects: one start per JVM), started as a game starts the SDK; this device has Play services. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [LoginJobs.PlayServices::class], instrumentedPackages = ["com.google.android.gms.common.GoogleApiAvailability"])
abstract class LoginJobs {
    @Implements(GoogleApiAvailability::class)
    class PlayServices {
        @Implementation
        fun isGooglePlayServicesAvailable(context: Context): Int = 0
    }

    val heard = CopyOnWriteArrayList<Pair<String, List<Any?>>>()
    lateinit var game: Activity

    @Before
    fun startSdk() {
        game = HostExample.start(Proxy.newProxyInstance(javaClass.classLoader, arrayOf(EvlaLinSdkListener::class.java)) { _, m, a ->
            heard.add(m.name to (a?.toList() ?: emptyList())); null
        } as EvlaLinSdkListener)
        idle(10_000)
        heard.clear()
    }

    fun idle(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    fun await(name: String, test: (List<Any?>) -> Boolean = { true }): List<Any?> {
        repeat(200) {
            heard.firstOrNull { it.first == name && test(it.second) }?.let { return it.second }
            idle(500); Thread.sleep(20)
        }
        fail("$name not heard in $heard"); throw AssertionError()
    }

    fun signInIntent(): Intent {
        // the game's config names its server's client id
        SdkCore.sdkConfig = Gson().fromJson(HostExample.CONFIG.replace("\"web_client_id\":null", "\"web_client_id\":\"client-id\""), SDKConfig::class.java)
        EvlaLinSdk.googleLogin()
        repeat(200) { shadowOf(game).nextStartedActivityForResult?.let { assertEquals(1001, it.requestCode); return it.intent }; idle(50); Thread.sleep(5) }
        fail("no sign-in intent: $heard"); throw AssertionError()
    }

    fun account(id: String) = GoogleSignInAccount.zab(id, null, "$id@example.com", null, null, null, null, 0L, "o", emptySet<Scope>())

    fun cleanLocalData(): String? {
        var answer: String? = null
        EvlaLinSdk.cleanSdkLocalData(object : WCallback<String> { override fun onCall(data: String) { answer = data } })
        repeat(100) { if (answer == null) { idle(100); Thread.sleep(10) } }
        return answer
    }

    inline fun <reified A : Activity> opened(): A {
        val intent = shadowOf(game).nextStartedActivity
        assertEquals(A::class.java.name, intent?.component?.className)
        return Robolectric.buildActivity(A::class.java, intent).setup().get()
    }

    fun Activity.click(id: Int) = findViewById<View>(id).performClick()
}

class GoogleLoginTest : LoginJobs() {
    @Test
    fun googleLoginSignsInAndRunsTheLoginFlowToItsCallbacks() {
        signInIntent()
        EvlaLinSdk.onActivityResult(1001, Activity.RESULT_OK, Intent().putExtra("googleSignInAccount", account("gp-7")))
        assertEquals(false, await("onSdkLogin")[0])
        assertEquals(LoginState.LOGIN_GP_FAIL, await("onGpLoginCallBack")[0])
    }
}

class SignInResultAndLoginStateTest : LoginJobs() {
    @Test
    fun failedSignInResultReportsGpFailWhichGetGpLoginStateThenReads() {
        cleanLocalData()
        assertEquals(LoginState.LOGIN_GP_LOGOUT, EvlaLinSdk.getGpLoginState())
        signInIntent()
        EvlaLinSdk.onActivityResult(1001, Activity.RESULT_CANCELED, Intent().putExtra("googleSignInStatus", Status(CommonStatusCodes.CANCELED)))
        assertEquals(LoginState.LOGIN_GP_FAIL, await("onGpLoginCallBack")[0])
        assertEquals(LoginState.LOGIN_GP_FAIL, EvlaLinSdk.getGpLoginState())
        assertTrue(heard.none { it.first == "onSdkLogin" })
    }
}

class CleanSdkLocalDataTest : LoginJobs() {
    @Test
    fun cleanSdkLocalDataClearsTheStoresAndCallsBack() {
        KeyValueStore.putString("kept", "value")
        assertEquals("", cleanLocalData())
        assertEquals("", KeyValueStore.getString("kept", ""))
        assertEquals(LoginState.LOGIN_GP_LOGOUT, EvlaLinSdk.getGpLoginState())
    }
}

class LoginTipsTest : LoginJobs() {
    @Test
    fun loginTipsShowTheirTypeAndAgreeFinishesOrLogsInAgain() {
        LoginFlowLambda.showLoginTips(game) // the server found the device bound to another account
        val bound = opened<LoginTipsActivity>()
        assertEquals(bound.getString(R.string.wsdk_logined_in_title), bound.findViewById<TextView>(R.id.tv_title).text)
        assertEquals(View.GONE, bound.findViewById<View>(R.id.tv_later).visibility)
        bound.click(R.id.tv_agree)
        assertTrue(bound.isFinishing)

        LoginTipsActivity.launch(game, LoginTipsType.LOGIN_ASYNC)
        val async = opened<LoginTipsActivity>()
        assertEquals(async.getString(R.string.wsdk_login_async_title), async.findViewById<TextView>(R.id.tv_title).text)
        async.click(R.id.tv_agree)
        assertTrue(async.isFinishing)
        assertEquals(false, await("onSdkLogin")[0]) // logged in again: the login server is not reachable here
    }
}

class DataMigrationTest : LoginJobs() {
    @Test
    fun dataMigrationLaterClosesAndAgreeTransfersThenCallsBack() {
        LoginFlowLambda.startDataMigration(game, "gp-9") // the server asks to move the data to this account
        val later = opened<DataMigrationActivity>()
        later.click(R.id.tv_later)
        assertTrue(later.isFinishing)

        LoginFlowLambda.startDataMigration(game, "gp-9")
        val agree = opened<DataMigrationActivity>()
        agree.click(R.id.tv_agree)
        await("onDataTransferCallBack")
        assertTrue(agree.isFinishing)
    }
}

class GameAnnouncementTest : LoginJobs() {
    @Test
    fun announcementOpensFromTheStrategyAndIsNotShownAgainOnceClosedToday() {
        // the strategy's conditions carry the announcement (every key is hidden, so one value answers them all)
        val strategy = Strategy(mutableMapOf<String, Any>("" to "Maintenance at noon"), 0, 100, "")
        AdStrategyManager.applyAdConditions(strategy)
        idle(100)
        val shown = opened<GameAnnouncementActivity>()
        assertEquals("Maintenance at noon", shown.findViewById<TextView>(R.id.tv_content).text.toString())
        shown.click(R.id.iv_close)
        assertTrue(shown.isFinishing)
        AdStrategyManager.applyAdConditions(strategy)
        idle(100)
        assertNull(shadowOf(game).nextStartedActivity)
    }
}
