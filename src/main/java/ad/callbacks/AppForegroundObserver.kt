package ad.callbacks

import android.os.Handler
import android.os.Looper
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import app.ads.ApiClient
import app.ads.LoginManager
import app.device.AppLogger
import app.device.MmkvStorage
import app.device.TimeFormatter
import app.event2.EventUploader
import app.strings.StringDecoder
import com.evlaLin.mediation.sdk.bean.Event
import java.util.UUID
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

object AppForegroundObserver : DefaultLifecycleObserver {

    var startTimeMillis: Long = 0L

    fun getSessionStart(): Long = sessionStartMillis

    var lastStopMillis: Long = 0

    var resumeTimeMillis: Long = 0L

    var lastResumeMillis: Long = 0L

    var sessionCount: Int = 0

    var sessionId: String = ""

    var timerJob: Job? = null

    var pendingFlag = false

    var wasBackgrounded = false

    var sessionStartMillis: Long = 0L

    var useServerTime = false

    init {
        startTimeMillis = MmkvStorage.instance.getLong(StringDecoder.decode("", ""), 0L)

        lastResumeMillis = MmkvStorage.instance.getLong(StringDecoder.decode("", ""), 0L)

        AppLogger.logDebugWithTag(AppLogger.tag, StringDecoder.decode("", "") + (startTimeMillis / 1000) + "")
        useServerTime = true
    }

    fun clearSessionFlag() {
        AdShowManager.showSplash(StringDecoder.decode("", ""), false)
    }

    fun clearPendingFlag() {
        pendingFlag = false
    }

    override fun onPause(owner: LifecycleOwner) {
        val currentTime = if (useServerTime) {
            ApiClient.getServerTime()
        } else {
            System.currentTimeMillis()
        }
        // Time spent in the foreground, in seconds
        val duration = (currentTime - resumeTimeMillis) / 1000
        AppLogger.logDebugWithTag(
            AppLogger.tag,
            StringBuilderResolver.buildString(
                "",
                "",
                StringBuilder().append(StringDecoder.decode("", "")).append(currentTime)
                    .append(StringDecoder.decode("", "")).append(duration)
            )
        )
        wasBackgrounded = true
        if (duration > 0) {
            EventUploader.instance.trackEvent(Event(
                systemId = UUID.randomUUID().toString(),
                eventCode = StringDecoder.decode("", ""),
                time = ApiClient.getServerTime(),
                duration = duration,
                times = sessionCount.toLong()
            ))
        }
        timerJob?.cancel()
        timerJob = null
    }

    override fun onResume(owner: LifecycleOwner) {
        useServerTime = ApiClient.timeSynced
        resumeTimeMillis = if (useServerTime) ApiClient.getServerTime() else System.currentTimeMillis()
        AppLogger.logDebugWithTag(AppLogger.tag, StringDecoder.decode("", "") + resumeTimeMillis)
        if (wasBackgrounded) {
            Handler(Looper.getMainLooper()).post { clearSessionFlag() }

            val today = TimeFormatter.nowDateTime()
            if (today != LoginManager.sessionId) {
                LoginManager.createSession()
            }
        }
        wasBackgrounded = false
        timerJob?.cancel()
        timerJob = CoroutineScope(Dispatchers.Default).launch { MigrationCoroutine() }

        EventUploader.instance.trackEvent(Event(
            systemId = UUID.randomUUID().toString(),
            eventCode = StringDecoder.decode("", ""),
            time = ApiClient.getServerTime()
        ))
    }
}
