/*
 * Times each foreground stretch of the app between onResume and onPause. onPause reports a
 * duration event, and onResume reports a session event after a return from the background. A
 * coroutine ticker runs while the app is resumed. The two callbacks share state: onResume sets
 * sessionStartMillis and clears wasInBackground, and onPause reads the start time and sets
 * wasInBackground. Until the first onResume, sessionStartMillis is 0.
 */
package ad.show

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import strings.StringDecoder
import app.event.EventReporter
import app.strategy.DebugFlags
import app.strategy.SessionStarter
import app.device.AppLogger
import app.util.DateFormats
import app.util.KeyValueStore
import com.evlaLin.mediation.sdk.bean.Event
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import java.util.UUID

/**
 * Tracks foreground sessions: timestamps resume and pause, reports session events
 * and runs a ticker job while the app is resumed.
 */
object AppLifecycleTracker : DefaultLifecycleObserver {
    /** Timestamp read from the key-value store at startup. */
    var launchTime: Long = 0L
    /**
     * Start of the current foreground stretch in milliseconds, taken from whichever clock
     * useServerClock selected at resume.
     */
    var sessionStartMillis = 0L
    /**
     * Chooses DebugFlags.now() over the system clock. It is set only in init and onResume, so
     * pause and resume measure with the same clock.
     */
    var useServerClock = false
    var currentScreenName = ""
    var sessionCount = 0
    var lastSyncTime = 0L
    var elapsedBase = 0L
    var tickerJob: Job? = null
    /**
     * Lets onResume tell a return from the background apart from the first resume after the
     * process starts.
     */
    var wasInBackground = false
    var reportPending = false

    /** Clears the pending-report marker. */
    fun clearReportPending() {
        reportPending = false
    }

    /**
     * Runs when the object is first accessed. Each onResume replaces the true value of
     * useServerClock with DebugFlags.USE_ELAPSED.
     */
    init {
        val launchTimeKey = StringDecoder.decode("", "")

        launchTime = KeyValueStore.getLong(launchTimeKey, 0L)
        AppLogger.logDebug(
            AppLogger.TAG,
            StringDecoder.decode("", "") + (launchTime / 1000) + ""
        )
        useServerClock = true
    }

    override fun onPause(owner: LifecycleOwner) {
        val currentTime = if (useServerClock) DebugFlags.now() else System.currentTimeMillis()
        // Integer division truncates to whole seconds, so 2500 ms gives 2 and anything under 1000
        // ms gives 0.
        val duration = (currentTime - sessionStartMillis) / 1000
        val message = MessageFormatter.format(
            "", "", StringBuilder()
                .append(StringDecoder.decode("", ""))
                .append(currentTime)
                .append(StringDecoder.decode("", ""))
                .append(duration)
        )
        AppLogger.logDebug(AppLogger.TAG, message)

        wasInBackground = true

        // A stretch shorter than one second sends no event.
        if (duration > 0) {
            val event = Event(
                eventUuid = UUID.randomUUID().toString(),
                eventName = StringDecoder.decode("", ""),
                eventTime = DebugFlags.now(),
                duration = duration,
                levelId = sessionCount.toLong()
            )
            EventReporter.reportEvent(event)
        }

        // Stops the ticker so it does not keep running while the app is paused.
        tickerJob?.cancel()
        tickerJob = null
    }

    override fun onResume(owner: LifecycleOwner) {
        val shouldUseServerTime = DebugFlags.USE_ELAPSED
        useServerClock = shouldUseServerTime
        sessionStartMillis = if (useServerClock) {
            DebugFlags.now()
        } else {
            System.currentTimeMillis()
        }
        AppLogger.logDebug(AppLogger.TAG, StringDecoder.decode("", "") + sessionStartMillis)

        // On the first resume this flag is still false, so no reload and no event happen.
        if (wasInBackground) {
            // Back from the background: reload the interstitial and report a session
            // event once per change of the date key.
            InterstitialManager.loadInterstitial(
                StringDecoder.decode("", ""),
                false
            )

            // Storing the new value afterwards means later resumes with the same formatted date
            // skip the event.
            if (DateFormats.formatNow() != SessionStarter.sessionId) {
                val event = Event(
                    eventUuid = UUID.randomUUID().toString(),
                    eventName = StringDecoder.decode("", ""),
                    eventTime = DebugFlags.now(),
                    levelId = sessionCount.toLong()
                )
                EventReporter.reportEvent(event)
                SessionStarter.sessionId = DateFormats.formatNow()
            }
        }

        wasInBackground = false
        // Cancels any earlier ticker first, so at most one runs at a time.
        tickerJob?.cancel()
        // Keeps the job so that onPause can cancel it.
        tickerJob = CoroutineScope(Dispatchers.Default).launch { runPeriodicTracking() }
    }
}
