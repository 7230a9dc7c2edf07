/*
 * Starts an SDK session. startSession launches a config poll and a pending-event upload, sends one
 * session-start event unless SessionGuard's lock is already set, and requests a Firebase token.
 * reportEvent builds that event with a random UUID, the current time and the session count as
 * levelId, reports it, and stamps sessionId with the formatted current time. getCountryIso gives
 * the network country code or the locale's country.
 */
package app.strategy

import ad.show.AppLifecycleTracker
import ad.show.SdkCore
import android.telephony.TelephonyManager
import app.event.ConfigPoller
import app.event.EventReporter
import app.device.AppLogger
import app.util.DateFormats
import app.device.AppLogger as Logs
import com.evlaLin.mediation.sdk.bean.Event
import java.util.Locale
import java.util.UUID
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import strings.StringDecoder as StringCipher

object SessionStarter {
    //发事件
    fun reportEvent() {
        val event = Event(
            eventUuid = UUID.randomUUID().toString(),
            eventName = StringCipher.decode("", ""),
            eventTime = DebugFlags.now(),
            levelId = AppLifecycleTracker.sessionCount.toLong()
        )
        EventReporter.reportEvent(event)
        // sessionId is assigned only after the event is handed to EventReporter.
        sessionId = DateFormats.formatNow()
    }
    //核心 更新配置
    fun startSession(eventId: String) {
        //拉取最新配置
        EventReporter.scope.launch {
            ConfigPoller()
        }
        //上报失败消息
        EventReporter.scope.launch { EventReporter.loadAndUpload() }
        //上报启动sdk
        if (SessionGuard.isStartSessionLock) {
            AppLogger.log(AppLogger.TAG, StringCipher.decode("", ""))
        } else {
            SessionGuard.isStartSessionLock = true
            CoroutineScope(Dispatchers.Main).launch {
                reportEvent()
            }
        }
        SdkCore.fetchFirebaseToken()
    }
    var sessionId = ""
    //工具方法
    fun getCountryIso(): String? {
        val telephonyManager =
            SdkCore.requireApplication().getSystemService(StringCipher.decode("", "")) as TelephonyManager
        var country = telephonyManager.networkCountryIso
        if (country.isNullOrEmpty()) {
            // This falls back to the default locale's country, upper-cased, when the network
            // reports none. An empty result is returned as null.
            country = Locale.getDefault().country.uppercase(Locale.ROOT)
        }
        return country.ifEmpty { null }
    }
}
