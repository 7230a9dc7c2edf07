package ad.show

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import strings.StringDecoder
import app.event.EventReporter
import app.strategy.ApiConfig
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
object ThinkingAnalytics : DefaultLifecycleObserver {
    /** Timestamp read from the key-value store at startup. */
    var launchTime: Long = 0L
    var sessionStartMillis = 0L
    var useServerClock = false
    var currentScreenName = ""
    var sessionCount = 0
    var lastSyncTime = 0L
    var elapsedBase = 0L
    var tickerJob: Job? = null
    var wasInBackground = false
    var reportPending = false

    /** Clears the pending-report marker. */
    fun clearReportPending() {
        reportPending = false
    }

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
        val currentTime = if (useServerClock) ApiConfig.serverTimeMillis() else System.currentTimeMillis()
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

        if (duration > 0) {
            val event = Event(
                eventId = UUID.randomUUID().toString(),
                eventType = StringDecoder.decode("", ""),
                eventTime = ApiConfig.serverTimeMillis(),
                duration = duration,
                sessionId = sessionCount.toLong()
            )
            EventReporter.report(event)
        }

        tickerJob?.cancel()
        tickerJob = null
    }

    override fun onResume(owner: LifecycleOwner) {
        val shouldUseServerTime = ApiConfig.serverClockEnabled
        useServerClock = shouldUseServerTime
        sessionStartMillis = if (useServerClock) {
            ApiConfig.serverTimeMillis()
        } else {
            System.currentTimeMillis()
        }
        AppLogger.logDebug(AppLogger.TAG, StringDecoder.decode("", "") + sessionStartMillis)

        if (wasInBackground) {
            // Back from the background: reload the interstitial and report a session
            // event once per change of the date key.
            InterstitialManager.loadInterstitial(
                StringDecoder.decode("", ""),
                false
            )

            if (DateFormats.formatNow() != SessionStarter.sessionId) {
                val event = Event(
                    eventId = UUID.randomUUID().toString(),
                    eventType = StringDecoder.decode("", ""),
                    eventTime = ApiConfig.serverTimeMillis(),
                    sessionId = sessionCount.toLong()
                )
                EventReporter.report(event)
                SessionStarter.sessionId = DateFormats.formatNow()
            }
        }

        wasInBackground = false
        tickerJob?.cancel()
        tickerJob = CoroutineScope(Dispatchers.Default).launch { PeriodicTrackingTask() }
    }
}
