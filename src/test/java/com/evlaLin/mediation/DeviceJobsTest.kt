/*
 * Drives the device and app utilities of EvlaLinSdk under Robolectric, after a fresh HostExample
 * start-up in each test whose recorder appends every game callback to `heard`. Robolectric shadows
 * take the place of the system. The vibrator, clipboard and notification manager reach the SDK
 * through `serve`, package manager entries play installed apps, and ShadowLog captures logging.
 * Most tests call one SDK method, idle the main looper where the work is posted, and then check
 * the shadow's state or a callback line. Where work runs on other threads, the tests poll with
 * short sleeps instead.
 */
package com.evlaLin.mediation

import android.app.Activity
import android.app.Application
import android.app.Notification
import android.app.NotificationManager
import android.content.ClipboardManager
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.os.Bundle
import android.os.Looper
import android.os.Vibrator
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDelegate
import androidx.core.os.LocaleListCompat
import androidx.work.Configuration
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkInfo
import androidx.work.WorkManager
import ad.show.SdkCore
import app.ads.start.StrategyLauncher
import app.device.MmkvStorage
import app.device.Vibrations
import app.util.KeyValueStore
import auth.session.LoginGate
import com.evlaLin.mediation.firebase.MyFirebaseMessagingService
import com.evlaLin.mediation.firebase.MyWorker
import com.evlaLin.mediation.sdk.EvlaLinSdk
import com.google.android.gms.tasks.Tasks
import com.google.firebase.messaging.RemoteMessage
import example.HostExample
import example.HostExample.Companion.idle
import java.util.Calendar
import java.util.concurrent.Executors
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowContextImpl
import org.robolectric.shadows.ShadowLog
import strings.StringDecoder

/** The device and app jobs of EvlaLinSdk after the game's start-up (HostExample), each to its result. */
@RunWith(RobolectricTestRunner::class)
class DeviceJobsTest {
    private val app = RuntimeEnvironment.getApplication()
    private val heard = mutableListOf<String>()
    private lateinit var activity: Activity
    /**
     * The vibrator is fetched lazily, so only the tests that use it ask the application for one.
     */
    private val vibrator by lazy { app.getSystemService(Vibrator::class.java) }

    @Before
    fun start() {
        // Without this reset, Vibrations would keep the vibrator fetched in an earlier test
        // instead of the one served here.
        Vibrations.vibrator = null // a fresh process has asked for no vibrator yet
        // Each test starts the host again with its own recorder, so `heard` holds only this test's
        // callbacks.
        activity = HostExample.start(HostExample.recorder(heard))
    }

    // The code asks for each system service by a hidden (blank) name: the test hands it the one the job needs.
    private fun serve(service: Any, context: Activity? = null) =
        if (context == null) shadowOf(app).setSystemService("", service)
        else Shadow.extract<ShadowContextImpl>(context.baseContext).setSystemService("", service)

    @Test
    fun vibrateRunsTheVibratorForTheTimeGiven() {
        // The service must be served before the call so the SDK's lookup receives this shadowed
        // vibrator.
        serve(vibrator)
        EvlaLinSdk.vibrate(300)
        // The shadow keeps the duration of the last vibration, here 300 ms.
        assertEquals(300, shadowOf(vibrator).milliseconds)
        // With the second argument 999, the recorded duration is still the 500 ms given first.
        EvlaLinSdk.vibrate(500, 999)
        assertTrue(shadowOf(vibrator).isVibrating)
        assertEquals(500, shadowOf(vibrator).milliseconds)
    }

    @Test
    fun vibratePatternPlaysTheWaveformAndVibrateCancelStopsIt() {
        serve(vibrator)
        // Four timings with four matching amplitudes and repeat index 1, so the waveform loops
        // from its second step.
        EvlaLinSdk.vibratePattern(longArrayOf(0, 100, 50, 200), intArrayOf(0, 255, 0, 128), 1)
        assertEquals(listOf(0L, 100L, 50L, 200L), shadowOf(vibrator).pattern.toList())
        assertEquals(1, shadowOf(vibrator).repeat)
        EvlaLinSdk.vibrateCancel()
        assertTrue(shadowOf(vibrator).isCancelled)
    }

    @Test
    fun vibratePatternBoundsTheRepeatIndexAndRefusesMismatchedArrays() {
        serve(vibrator)
        // Worked example: with three steps the last index is 2, so a repeat of 7 is clamped to 2.
        EvlaLinSdk.vibratePattern(longArrayOf(10, 20, 30), intArrayOf(1, 2, 3), 7)
        assertEquals(2, shadowOf(vibrator).repeat)
        // A negative repeat such as -4 becomes -1, which means the pattern plays once.
        EvlaLinSdk.vibratePattern(longArrayOf(10, 20, 30), intArrayOf(1, 2, 3), -4)
        assertEquals(-1, shadowOf(vibrator).repeat)
        // Two timings with one amplitude are refused, so the shadow still holds the 10, 20, 30
        // pattern from before.
        EvlaLinSdk.vibratePattern(longArrayOf(40, 50), intArrayOf(1), 0)
        assertEquals(listOf(10L, 20L, 30L), shadowOf(vibrator).pattern.toList())
    }

    @Test
    fun onDestroyCancelsAndReleasesTheVibrator() {
        serve(vibrator)
        EvlaLinSdk.vibrate(1000)
        // onDestroy must both cancel the running 1000 ms vibration and drop the kept vibrator.
        EvlaLinSdk.onDestroy()
        assertTrue(shadowOf(vibrator).isCancelled)
        assertEquals(null, Vibrations.vibrator)
    }

    @Test
    fun setLanguageOutsideTheSupportedListResetsTheAppLocales() {
        Robolectric.buildActivity(AppCompatActivity::class.java).setup() // AppCompat reaches the LocaleManager through its activities
        // A locale is set first, so an empty list afterwards can only come from the reset.
        AppCompatDelegate.setApplicationLocales(LocaleListCompat.forLanguageTags("de"))
        EvlaLinSdk.setLanguage("fr") // the supported tags are hidden (blank): any real tag is outside them
        // An empty application locale list means the app follows the system language again.
        assertTrue(AppCompatDelegate.getApplicationLocales().isEmpty)
    }

    @Test
    fun setOpenLogSwitchesTheSdkLogging() {
        // The finally block switches logging back on for the tests that run after this one in the
        // same process.
        try {
            EvlaLinSdk.setOpenLog(false)
            ShadowLog.reset()
            // getInstallDays is used as a call that writes a log line while logging is on.
            EvlaLinSdk.getInstallDays()
            assertTrue(ShadowLog.getLogsForTag("").isEmpty())
            EvlaLinSdk.setOpenLog(true)
            EvlaLinSdk.getInstallDays()
            assertFalse(ShadowLog.getLogsForTag("").isEmpty())
        } finally {
            EvlaLinSdk.setOpenLog(true)
        }
    }

    @Test
    fun requestReviewWithoutTheStoreAppReportsTheFailure() {
        // With activity checking on, startActivity fails when nothing resolves the intent, which
        // drives the SDK into its failure path.
        shadowOf(app).checkActivities(true) // no app on this device takes the store intent
        EvlaLinSdk.requestReview(activity)
        // The review job is posted, so the looper must run before the callback is heard.
        idle()
        assertTrue(heard.any { it.startsWith("onReviewTriggerFail") })
    }

    @Test
    fun openGameAppStoreStartsTheStoreIntentForTheGame() {
        // This registered viewer activity resolves the store intent, so the start succeeds instead
        // of failing.
        val viewer = ComponentName("viewer.app", "viewer.app.Viewer")
        shadowOf(app.packageManager).addActivityIfNotPresent(viewer)
        shadowOf(app.packageManager).addIntentFilterForActivity(viewer,
            IntentFilter(StringDecoder.decode("", "")).apply { addCategory("android.intent.category.DEFAULT"); addDataScheme("") })
        EvlaLinSdk.openGameAppStore()
        idle()
        // nextStartedActivity is the intent the SDK started from the activity; its data carries
        // the game's package name.
        assertEquals(app.packageName, shadowOf(activity).nextStartedActivity.data.toString())
    }

    @Test
    fun copyToClipboardPutsTheTextOnTheClipboard() {
        val clipboard = app.getSystemService(ClipboardManager::class.java)
        // The clipboard is served on the activity's base context, because the copy goes through
        // the activity's context rather than the application's.
        serve(clipboard, activity)
        EvlaLinSdk.copyToClipboard("invite-42")
        idle()
        assertEquals("invite-42", clipboard.primaryClip!!.getItemAt(0).text)
    }

    @Test
    fun gettersAnswerFromWhatTheSdkStored() {
        KeyValueStore.putString(StringDecoder.decode("", ""), "DE") // as IpInfoCallback stores the country
        assertEquals("DE", EvlaLinSdk.getCountryCode())
        // Worked example: a first-start stamp three calendar days back makes getInstallDays answer
        // 3.
        val threeDaysAgo = Calendar.getInstance().apply { add(Calendar.DAY_OF_MONTH, -3) }.timeInMillis
        MmkvStorage.putLong(StringDecoder.decode("", ""), threeDaysAgo) // as LoginManager.saveTime stamps the first start
        assertEquals(3, EvlaLinSdk.getInstallDays())
        // "1.0.0" is the version name of the test build.
        assertEquals("1.0.0", EvlaLinSdk.getSDKVersionName(activity))
    }

    @Test
    fun getGaIdAnswersTheIdTheStartUpSettledOn() {
        var gaid = ""
        // The loop polls up to 100 times at 50 ms, waiting about 5 s in total for the background
        // start-up to store an id.
        for (i in 0 until 100) {
            gaid = EvlaLinSdk.getGaId()
            if (gaid.isNotBlank()) break
            Thread.sleep(50) // the start-up asks for the advertising id off the main thread
        }
        // A millisecond timestamp of the current era has 13 digits.
        assertTrue(gaid.matches(Regex(".+-\\d{13}"))) // none from Play services here: one generated, stamped with the time
    }

    @Test
    fun isShortDeviceComparesTheScreenWithNineBySixteen() {
        // Worked example: 470 / 320 ≈ 1.47 is below 16 / 9 ≈ 1.78, so the screen counts as short.
        assertTrue(EvlaLinSdk.isShortDevice(activity)) // Robolectric's default screen, 320x470 dp
        // The new qualifiers apply only to activities built after this call. Here 800 / 360 ≈ 2.22
        // is above 1.78, so the screen is not short.
        RuntimeEnvironment.setQualifiers("w360dp-h800dp")
        val tall = Robolectric.buildActivity(Activity::class.java).setup().get()
        assertFalse(EvlaLinSdk.isShortDevice(tall))
    }

    @Test
    fun onRequestPermissionsResultStoresTheUsersAnswerFor999Only() {
        val flagKey = StringDecoder.decode("", "")
        // A grant result of 0 (PERMISSION_GRANTED) under request code 999 stores 1; the default of
        // -1 in the read tells an absent flag apart.
        EvlaLinSdk.onRequestPermissionsResult(999, arrayOf("android.permission.POST_NOTIFICATIONS"), intArrayOf(0))
        assertEquals(1, KeyValueStore.getInt(flagKey, -1))
        // A different request code is ignored even when permission is denied, so the flag keeps
        // its 1.
        EvlaLinSdk.onRequestPermissionsResult(1, arrayOf("android.permission.POST_NOTIFICATIONS"), intArrayOf(-1))
        assertEquals(1, KeyValueStore.getInt(flagKey, -1))
        // A denial under 999 overwrites the flag with 0.
        EvlaLinSdk.onRequestPermissionsResult(999, arrayOf("android.permission.POST_NOTIFICATIONS"), intArrayOf(-1))
        assertEquals(0, KeyValueStore.getInt(flagKey, -1))
    }

    @Test
    fun pushMessageIsShownAndItsClickReachesOnPushMessageClick() {
        val notifications = app.getSystemService(NotificationManager::class.java)
        serve(notifications)
        // This gives the SDK the game's intent, which the notification's click will carry.
        EvlaLinSdk.initFirebaseMessage(activity, Intent(app, Activity::class.java))
        val service = Robolectric.setupService(MyFirebaseMessagingService::class.java)
        service.onMessageReceived(RemoteMessage(Bundle().apply {
            putString(StringDecoder.decode("", ""), "push-7") // the message id under its (hidden) data key
            // The gcm.n.* keys make up the notification part of the RemoteMessage, which is where
            // the title comes from.
            putString("gcm.n.e", "1")
            putString("gcm.n.title", "Come back")
        }))
        val posted = shadowOf(notifications).allNotifications.single()
        assertEquals("Come back", posted.extras.getString(Notification.EXTRA_TITLE))
        // savedIntent is the intent the notification's PendingIntent would deliver when clicked.
        EvlaLinSdk.onNewIntent(shadowOf(posted.contentIntent).savedIntent) // the game's activity, opened by the click
        assertTrue("onPushMessageClick push-7" in heard)
    }

    @Test
    fun aPushWithoutDataIsShownToo() {
        val notifications = app.getSystemService(NotificationManager::class.java)
        serve(notifications)
        Robolectric.setupService(MyFirebaseMessagingService::class.java)
            .onMessageReceived(RemoteMessage(Bundle().apply { putString("gcm.n.e", "1"); putString("gcm.n.title", "News") }))
        assertEquals("News", shadowOf(notifications).allNotifications.single().extras.getString(Notification.EXTRA_TITLE))
    }

    @Test
    fun onNewIntentHandsADeepLinkToMax() {
        EvlaLinSdk.onNewIntent(Intent(StringDecoder.decode("", ""), Uri.parse("game://level/3"))) // the view action is hidden
        // The Max SDK logs under the AppLovinSdk tag, and a log line ending in the URI shows the
        // deep link was handed on.
        assertTrue(ShadowLog.getLogsForTag("AppLovinSdk").any { it.msg.endsWith("game://level/3") })
    }

    @Test
    fun aNewTokenHoldsTheUploadGateUntilItsUploadEnds() {
        // onNewToken sets the gate before returning; the upload itself runs once the looper is
        // idled.
        Robolectric.setupService(MyFirebaseMessagingService::class.java).onNewToken("fcm-token-1")
        assertTrue(LoginGate.running.get())
        idle()
        assertFalse(LoginGate.running.get()) // this config has no app id: the upload stops there
    }

    @Test
    fun theStartUpsTokenHoldsItsUploadGateUntilItsUploadEnds() {
        // The completion listener is called directly with an already finished task, as Firebase
        // would call it.
        SdkCore.onFirebaseTokenResult(Tasks.forResult("fcm-token-2")) // the token the start-up asks Firebase for
        assertTrue(StrategyLauncher.running.get())
        idle()
        assertFalse(StrategyLauncher.running.get()) // the upload ends (no app id here) and opens the gate again
    }

    @Test
    fun myWorkerRunsToSuccess() {
        // One thread serves as both WorkManager's work executor and its task executor, so the
        // worker runs off the main thread.
        val background = Executors.newSingleThreadExecutor()
        // Setting the default process name to this process lets WorkManager schedule work here
        // once it is initialized by hand.
        WorkManager.initialize(app, Configuration.Builder().setDefaultProcessName(Application.getProcessName())
            .setExecutor(background).setTaskExecutor(background).build())
        val request = OneTimeWorkRequest.from(MyWorker::class.java)
        WorkManager.getInstance(app).enqueue(request)
        var state: WorkInfo.State? = null
        // The loop polls up to 100 times, idling the main looper and sleeping 50 ms between checks
        // of the work's state.
        for (i in 0 until 100) {
            idle()
            state = WorkManager.getInstance(app).getWorkInfoById(request.id).get()?.state
            if (state?.isFinished == true) break
            Thread.sleep(50)
        }
        // A state still null here would mean WorkManager never reported the work.
        assertEquals(WorkInfo.State.SUCCEEDED, state)
    }
}
