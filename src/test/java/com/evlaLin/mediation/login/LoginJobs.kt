/*
 * Shared base for the login tests, where each subclass holds one test. In @Before each test starts
 * the host, idles ten seconds of looper time so the start-up's delayed work finishes, and clears
 * `heard`, so a test sees only its own callbacks. A shadow makes GoogleApiAvailability report Play
 * services as available. Tests trigger a login step, such as a sign-in result, a tips or migration
 * screen, or a strategy announcement. They then build the activity the game was asked to open,
 * click its views, and wait for the game callback, often checking that it came exactly once.
 */
package com.evlaLin.mediation.login

import ad.show.SdkCore
import android.app.Activity
import android.content.Context
import android.content.Intent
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
import com.evlaLin.mediation.sdk.bean.SDKConfig
import com.google.gson.Gson
import example.HostExample
import example.HostExample.Companion.idle
import com.evlaLin.mediation.sdk.bean.Strategy
import com.evlaLin.mediation.sdk.bean.WCallback
import com.evlaLin.mediation.sdk.enums.LoginState
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.common.GoogleApiAvailability
import com.google.android.gms.common.api.CommonStatusCodes
import com.google.android.gms.common.api.Scope
import com.google.android.gms.common.api.Status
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

    /**
     * The list is copy-on-write because callbacks arrive from background threads while the test
     * reads it.
     */
    val heard = CopyOnWriteArrayList<String>()
    lateinit var game: Activity

    @Before
    fun startSdk() {
        game = HostExample.start(HostExample.recorder(heard))
        idle(10)
        heard.clear()
    }

    // Runs the clock on while the login flow retries, until the game hears [callback], then long enough for another
    // attempt's report, and checks that the game heard it once
    fun heardOnce(callback: String): String {
        idle(10)
        val said = HostExample.await(heard, callback)
        idle(5)
        // The filter must equal just the one line, so a second report of the same callback fails
        // the test.
        assertEquals(listOf(said), heard.filter { it.startsWith(callback) })
        return said
    }

    fun signInIntent(): Intent {
        // the game's config names its server's client id
        SdkCore.sdkConfig = Gson().fromJson(HostExample.CONFIG.replace("\"web_client_id\":null", "\"web_client_id\":\"client-id\""), SDKConfig::class.java)
        EvlaLinSdk.googleLogin()
        // The loop polls up to 200 times for an activity started for result with request code
        // 1001. It returns that intent, or else idles and sleeps 5 ms before the next check.
        repeat(200) { shadowOf(game).nextStartedActivityForResult?.let { assertEquals(1001, it.requestCode); return it.intent }; idle(); Thread.sleep(5) }
        // fail always throws, but its declared return type is Unit, so the throw is there to
        // satisfy the function's Intent return type.
        fail("no sign-in intent: $heard"); throw AssertionError()
    }

    fun account(id: String) = GoogleSignInAccount.zab(id, null, "$id@example.com", null, null, null, null, 0L, "o", emptySet<Scope>())

    fun cleanLocalData(): String? {
        var answer: String? = null
        EvlaLinSdk.cleanSdkLocalData(object : WCallback<String> { override fun onCall(data: String) { answer = data } })
        // The loop polls up to 100 times with idle and 10 ms sleeps until the callback sets the
        // answer; null means the callback was never heard.
        repeat(100) { if (answer == null) { idle(); Thread.sleep(10) } }
        return answer
    }

    /**
     * Reified so the started intent's component can be compared with A's class name. The activity
     * is then built from that intent so it receives the extras the SDK put in.
     */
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
        // The result must use request code 1001, the code signInIntent checked, for the SDK to
        // treat it as its sign-in.
        EvlaLinSdk.onActivityResult(1001, Activity.RESULT_OK, Intent().putExtra("googleSignInAccount", account("gp-7")))
        // onSdkLogin reports false because the login server cannot be reached here.
        assertTrue(heardOnce("onSdkLogin").startsWith("onSdkLogin false"))
        assertTrue(heardOnce("onGpLoginCallBack").startsWith("onGpLoginCallBack LOGIN_GP_FAIL"))
    }
}

class SignInResultAndLoginStateTest : LoginJobs() {
    @Test
    fun failedSignInResultReportsGpFailWhichGetGpLoginStateThenReads() {
        // Cleaning first ensures the GP state starts at logout, whatever ran before.
        cleanLocalData()
        assertEquals(LoginState.LOGIN_GP_LOGOUT, EvlaLinSdk.getGpLoginState())
        signInIntent()
        EvlaLinSdk.onActivityResult(1001, Activity.RESULT_CANCELED, Intent().putExtra("googleSignInStatus", Status(CommonStatusCodes.CANCELED)))
        assertTrue(HostExample.await(heard, "onGpLoginCallBack").startsWith("onGpLoginCallBack LOGIN_GP_FAIL"))
        assertEquals(LoginState.LOGIN_GP_FAIL, EvlaLinSdk.getGpLoginState())
        // A failed Play sign-in must not go on to the SDK login.
        assertTrue(heard.none { it.startsWith("onSdkLogin") })
    }
}

class CleanSdkLocalDataTest : LoginJobs() {
    @Test
    fun cleanSdkLocalDataClearsTheStoresAndCallsBack() {
        KeyValueStore.putString("kept", "value")
        assertEquals("", cleanLocalData())
        // The clean wipes keys the SDK never wrote, too.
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
        // The later button is hidden for this type, so agreeing is the only way out.
        assertEquals(View.GONE, bound.findViewById<View>(R.id.tv_later).visibility)
        bound.click(R.id.tv_agree)
        assertTrue(bound.isFinishing)

        // The async type is launched directly to check its own title and its agree path.
        LoginTipsActivity.launch(game, LoginTipsType.LOGIN_ASYNC)
        val async = opened<LoginTipsActivity>()
        assertEquals(async.getString(R.string.wsdk_login_async_title), async.findViewById<TextView>(R.id.tv_title).text)
        async.click(R.id.tv_agree)
        assertTrue(async.isFinishing)
        assertTrue(heardOnce("onSdkLogin").startsWith("onSdkLogin false")) // logged in again: the login server is not reachable here
    }
}

class DataMigrationTest : LoginJobs() {
    @Test
    fun dataMigrationLaterClosesAndAgreeTransfersThenCallsBack() {
        LoginFlowLambda.startDataMigration(game, "gp-9") // the server asks to move the data to this account
        val later = opened<DataMigrationActivity>()
        // Later only closes the screen; no transfer callback is expected from it.
        later.click(R.id.tv_later)
        assertTrue(later.isFinishing)

        LoginFlowLambda.startDataMigration(game, "gp-9")
        val agree = opened<DataMigrationActivity>()
        agree.click(R.id.tv_agree)
        idle(2) // the game is told 1.5 s after the agreement
        HostExample.await(heard, "onDataTransferCallBack")
        assertTrue(agree.isFinishing)
    }
}

class GameAnnouncementTest : LoginJobs() {
    @Test
    fun announcementOpensFromTheStrategyAndIsNotShownAgainOnceClosedToday() {
        // the strategy's conditions carry the announcement (every key is hidden, so one value answers them all)
        val strategy = Strategy(mutableMapOf<String, Any>("" to "Maintenance at noon"), 0, 100, "")
        AdStrategyManager.applyAdConditions(strategy)
        idle()
        val shown = opened<GameAnnouncementActivity>()
        assertEquals("Maintenance at noon", shown.findViewById<TextView>(R.id.tv_content).text.toString())
        shown.click(R.id.iv_close)
        assertTrue(shown.isFinishing)
        AdStrategyManager.applyAdConditions(strategy)
        idle()
        // After the close, applying the same strategy again the same day opens nothing, so no
        // activity was started.
        assertNull(shadowOf(game).nextStartedActivity)
    }
}
