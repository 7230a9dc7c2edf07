/*
 * Holds login state for the whole process (session id, last login state and user token) and keeps
 * session and timing values in MMKV storage. restoreSession works on the main thread: it starts a
 * new session when nothing is stored or when more than 24 hours passed since the saved time,
 * otherwise it reuses the stored one, and then runs LoginFlowLambda with the stored login info.
 * onLoginStart runs the same flow with an id from the caller. createSession reports an event and
 * stores a new session id built from the current date-time. reportLoginState records a new state
 * and forwards it to the SDK listener.
 */
package app.ads

import ad.show.AppLifecycleTracker
import ad.show.SdkCore
import android.telephony.TelephonyManager
import app.device.MmkvStorage
import app.device.TimeFormatter
import app.device.AppLogger as Logger
import app.event.EventReporter
import com.evlaLin.mediation.sdk.bean.Event
import com.evlaLin.mediation.sdk.enums.LoginState
import java.util.Calendar
import java.util.Locale
import java.util.UUID
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

object LoginManager {
    /**
     * Empty until createSession sets it or restoreSession loads the stored value on its reuse
     * path.
     */
    var sessionId: String = ""
    /**
     * Starts as LOGIN_GP_FAIL, so the state reads as failed before any report arrives.
     */
    var loginState: LoginState = LoginState.LOGIN_GP_FAIL
    var userToken: String = ""
    /**
     * The work is posted to Dispatchers.Main, so any thread may call this; the state is stored
     * before the listener is told, so the listener already sees the new value.
     */
    fun reportLoginState(loginState: LoginState,message: String?){
        val scope = CoroutineScope(Dispatchers.Main)
        scope.launch {
            Logger.logError(Logger.TAG, StringDecoder.StringPool.decode("","") + message)
            //记录上一次状态
            val lastLoginState=this@LoginManager.loginState
            this@LoginManager.loginState = loginState
            SdkCore.dismissLoadingDialog()
            SdkCore.listener?.onGpLoginCallBack(
                loginState,
                message
            )
        }
    }
    /**
     * Prefers the network country ISO from TelephonyManager; when that is null or empty it falls
     * back to the default locale's country in upper case, and returns null when both are empty.
     */
    fun getCountryCode():String? {
        var country = ""

        val mcc = (SdkCore.requireApplication()
            .getSystemService(StringDecoder.StringPool.decode("","")) as TelephonyManager).networkCountryIso
        if (mcc.isNullOrEmpty()) {
            country = Locale.getDefault().country
            country = country.uppercase()
        } else {
            // Used as returned, without upper-casing, so its case can differ from the locale
            // fallback.
            country = mcc
        }
        return if (country.isEmpty()) null else country

    }
    /**
     * Counts calendar days, not elapsed 24-hour spans, by moving both times to local midnight
     * before taking the difference.
     */
    fun getDaysSinceSaved(): Int {
        val mmkv = MmkvStorage
        // A missing value defaults to now, which yields 0 days.
        val savedTime = mmkv.getLong(StringDecoder.StringPool.decode("",""), System.currentTimeMillis())

        val capture2 = System.currentTimeMillis()

        val formatter = TimeFormatter.dateTimeFormatter

        // 提取第一个时间戳的日期
        val calendar1 = Calendar.getInstance()
        calendar1.timeInMillis = savedTime
        calendar1.set(Calendar.HOUR_OF_DAY, 0)
        calendar1.set(Calendar.MINUTE, 0)
        calendar1.set(Calendar.SECOND, 0)
        calendar1.set(Calendar.MILLISECOND, 0)
        val cap= calendar1.timeInMillis/1000

        // 提取第二个时间戳的日期
        val calendar2 = Calendar.getInstance()
        calendar2.timeInMillis = capture2
        calendar2.set(Calendar.HOUR_OF_DAY, 0)
        calendar2.set(Calendar.MINUTE, 0)
        calendar2.set(Calendar.SECOND, 0)
        calendar2.set(Calendar.MILLISECOND, 0)
        val cap2= calendar2.timeInMillis/1000

        // 计算日期之间的天数差
        val diffInDays = ((cap2-cap)/86400).toInt()

        // A stored time later than now gives a negative count, which is clamped to 0.
        return if(diffInDays<0) 0 else diffInDays
    }
    fun saveTime() {
        MmkvStorage.putLong(StringDecoder.StringPool.decode("",""), System.currentTimeMillis())
    }
    fun getSavedTime(): Long {
        val mmkv = MmkvStorage
        // Returns -1 when nothing is stored.
        return mmkv.getLong(StringDecoder.StringPool.decode("",""), -1L)
    }
     fun restoreSession(){
        val mmkv = MmkvStorage
        // Read before launching, so the empty check below uses the value from the moment of the
        // call.
        val sv = mmkv.getString(StringDecoder.StringPool.decode("",""),"")
        CoroutineScope(Dispatchers.Main).launch{
            if(sv.isEmpty()){
                saveTime()
                // 生成新的GUID
                createSession()
            }else{
                // 读取上次启动时间
                val lastSaved = getSavedTime()
                sessionId = getSavedSession()
                // 获取当前系统时间
                val calendar = Calendar.getInstance()
                val currentTime = calendar.timeInMillis
                // 检查是否超过24小时
                if (currentTime - lastSaved > 24 * 60 * 60 * 1000) {
                    saveTime()
                    // 生成新的GUID
                    createSession()
                }
            }
            // Runs on both paths, after any new session is stored.
            LoginFlowLambda(getLoginInfo()).run()
        }
    }
    fun onLoginStart(loginId: String) {
        // Same flow as the last step of restoreSession, but with the caller's id and without the
        // session checks.
        CoroutineScope(Dispatchers.Main).launch { LoginFlowLambda(loginId).run() }
    }
    fun getLoginInfo(): String = MmkvStorage.getString(StringDecoder.StringPool.decode("",""), "")
    fun getSavedUuid(): String = MmkvStorage.getString(StringDecoder.StringPool.decode("",""), "")
    fun getUserId(): String = getSavedUuid()
     fun getSavedSession(): String {
        val mmkv = MmkvStorage
        return mmkv.getString(StringDecoder.StringPool.decode("",""),"")
    }
     /**
      * Reports an event stamped with server time and the session count, then replaces sessionId
      * and persists it; restoreSession calls saveTime just before this, so the stored time and the
      * session renew together.
      */
     fun createSession () {
        EventReporter.reportEvent(
            Event(
                eventUuid = UUID.randomUUID().toString(),
                eventName = StringDecoder.StringPool.decode("",""),
                eventTime = ApiClient.getServerTime(),
                levelId = AppLifecycleTracker.sessionCount.toLong()
            )
        )
        sessionId = TimeFormatter.nowDateTime()
        MmkvStorage.putString(StringDecoder.StringPool.decode("",""), sessionId)
    }
}
