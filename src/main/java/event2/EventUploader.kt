/*
 * Stores analytics events in a Room table and uploads them in batches to a server. saveEvent
 * inserts each event, then starts a flush at once for certain event names or when the stored count
 * reaches the batch size. flushPendingEvents reads every stored row and hands it to uploadBatch.
 * uploadBatch sends nothing until startSync has set sdkReady and the app, login, analytics,
 * attribution and device identifiers are all present. It then posts them with device details and
 * the event list, and deletes the sent rows only on a success code. Flushes started by saveEvent,
 * flushIfBatchFull and startSync run on AppScope under sendMutex, so only one of them reads and
 * deletes rows at a time; the flush from the initializer does not take the lock.
 */
package event2

import StringDecoder.StringDecoder
import ad.callbacks.SdkCore
import android.app.Activity
import android.content.pm.PackageManager
import android.os.Build
import android.provider.Settings
import androidx.room.Room
import app.ads.AdStrategyManager
import app.ads.AppIdProvider
import ads.ApiClient
import app.ads.JsonPostRequest
import app.ads.LoginManager
import app.ads.RequestSigner
import app.device.AppInfoUtils
import app.device.AppLogger
import app.device.DeviceIds
import app.device.GsonUtils
import app.device.MmkvStorage
import app.device.ScreenUtils
import app.device.ThinkingAnalyticsHelper
import app.event.EventDao
import com.evlaLin.mediation.dialog.LoginTipsActivity
import com.evlaLin.mediation.room.EventDatabase
import com.evlaLin.mediation.sdk.EvlaLinSdk
import com.evlaLin.mediation.sdk.bean.ApiResult
import com.evlaLin.mediation.sdk.bean.Event
import com.evlaLin.mediation.sdk.bean.EventSendResponse
import com.evlaLin.mediation.sdk.bean.ReportConfig
import com.evlaLin.mediation.sdk.enums.AuthStatus
import com.evlaLin.mediation.sdk.enums.LoginState
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import scope.AppScope
import ui.LoginTipsType
import java.util.Locale
import java.util.TimeZone

object EventUploader {
    // Dao
    private val eventDao: EventDao

    // 请求发送锁
    private val sendMutex = Mutex()

    // 是否初始化成功
    var sdkReady = false

    // 最近一次上报成功的时间
    var lastSendTime = 0L

    // 上报配置
    var config: ReportConfig? = null

    /**
     * Reuses EventDatabase.instance when it is set. Otherwise it builds a Room database while
     * holding a lock on the EventDatabase class and stores it back, so later callers share the
     * same database.
     */
    init {
        // 获取或创建数据库单例
        val context = SdkCore.getApplication()
        val database = EventDatabase.instance ?: synchronized(EventDatabase) {
            Room.databaseBuilder(context.applicationContext, EventDatabase::class.java, StringDecoder.decode("", ""))
                .addMigrations(EventDatabase.MIGRATION)
                .build()
                .also { EventDatabase.instance = it }
        }
        eventDao = database.eventDao()

        // This startup flush runs without sendMutex. sdkReady is still false at this point, so a
        // non-empty table ends in uploadBatch calling startSync. If a user token exists, that
        // marks the uploader ready and flushes again under the lock.
        AppScope.launch {
            flushPendingEvents()
        }
    }

    /**
     * Inserts before any upload, so the event stays stored if sending fails. The immediate flush
     * is launched rather than awaited, so this returns before the request is made.
     */
    suspend fun saveEvent(event: Event) {
        eventDao.insert(event)
        AppLogger.logDebugWithTag(StringDecoder.decode("", ""), StringDecoder.decode("", "") + "${GsonUtils.toJson(event)}")

        // 确定是否需要立即上报
        val needsImmediate = event.eventName == StringDecoder.decode("", "")
                || config?.immediateEventNames?.contains(event.eventName) == true

        // An event is sent at once if its name matches the fixed name or appears in
        // config.immediateEventNames. When config is null, only the fixed name counts.
        if (needsImmediate) {
            AppScope.launch {
                sendMutex.withLock { flushPendingEvents() }
            }
            return
        }

        // 否则检查是否达到批量上报条数
        flushIfBatchFull()
    }

    /**
     * The threshold is config.batchSize, or 15 when there is no config. For example, with no
     * config, 15 stored rows start a flush and 14 do not. The count covers all stored rows, not
     * only the newest event.
     */
    suspend fun flushIfBatchFull() {
        val count = eventDao.count()
        if (count >= (config?.batchSize ?: 15)) {
            AppScope.launch { sendMutex.withLock { flushPendingEvents() } }
        }
    }

    /**
     * Sends every stored row in one request, not limited to the batch size. An empty table makes
     * no request.
     */
    suspend fun flushPendingEvents() {
        // 获取并上报全部待发送事件
        val events = eventDao.getAll()
        if (events.isEmpty()) return
        uploadBatch(events)
    }

    /**
     * maxRetries is 1, so only attempt 0 runs. The delay check at the end, 0 < 0, is false, so no
     * wait happens. Each early return below leaves the rows stored for a later flush.
     */
    suspend fun uploadBatch(events: List<Event>) {
        val maxRetries = 1
        // 失败时按递增间隔重试
        for (attempt in 0 until maxRetries) {
            try {
                val activity = SdkCore.getApplication()
                // 检查SDK初始化状态
                if (!sdkReady) {
                    AppLogger.logErrorWithTag(StringDecoder.decode("", ""), StringDecoder.decode("", ""))

                    startSync()
                    return
                }

                // 验证应用名称
                val app_name = AppInfoUtils.getAppName(activity)
                if (app_name.isNullOrBlank()) {
                    AppLogger.logErrorWithTag(StringDecoder.decode("", ""), StringDecoder.decode("", ""))
                    return
                }

                // 验证App ID
                val app_id = AppIdProvider.getAppId()
                if (app_id.isNullOrBlank()) {
                    AppLogger.logErrorWithTag(StringDecoder.decode("", ""), StringDecoder.decode("", ""))
                    return
                }

                // 获取会话信息
                val session_id = LoginManager.getSavedSession()
                if (session_id.isBlank()) {
                    AppLogger.logErrorWithTag(StringDecoder.decode("", ""), StringDecoder.decode("", ""))
                    return
                }

                // 获取用户Token
                val user_token = LoginManager.getSavedToken()
                if (user_token.isBlank()) {
                    AppLogger.logErrorWithTag(StringDecoder.decode("", ""), StringDecoder.decode("", ""))
                    return
                }

                // 获取TA distinctId
                val tdId = ThinkingAnalyticsHelper.getThinkingAnalytics()?.distinctId
                if (tdId.isNullOrBlank()) {
                    AppLogger.logErrorWithTag(StringDecoder.decode("", ""), StringDecoder.decode("", ""))
                    return
                }

                // 获取广告组信息
                val adgroup = SdkCore.getAdjustAdgroup()
                if (adgroup.isBlank()) {
                    AppLogger.logErrorWithTag(StringDecoder.decode("", ""), StringDecoder.decode("", ""))
                    return
                }

                // 获取保存的时间
                val localTime = LoginManager.getSavedTime()
                // -1 means no time has been saved. A real value is in seconds and is multiplied by
                // 1000 in the body.
                if (localTime == -1L) {
                    AppLogger.logErrorWithTag(StringDecoder.decode("", ""), StringDecoder.decode("", ""))
                    return
                }

                // 获取EID
                val eid = DeviceIds.getDeviceId()
                if (eid.isNullOrBlank()) {
                    AppLogger.logErrorWithTag(StringDecoder.decode("", ""), StringDecoder.decode("", ""))
                    return
                }

                // 安全获取屏幕尺寸，避免NPE
                var screenHeight = 0
                // Both sizes stay 0 when there is no current activity, and those zeros are sent as
                // they are.
                var screenWidth = 0
                SdkCore.currentActivity.get()?.let { activity ->
                    screenHeight = ScreenUtils.getScreenHeight(activity)
                    screenWidth = ScreenUtils.getScreenWidth(activity)
                }

                // 获取应用版本
                val packageInfo = try {
                    activity.packageManager.getPackageInfo(activity.packageName, 0)
                } catch (e: PackageManager.NameNotFoundException) {
                    e.printStackTrace()
                    null
                }

                // 安全地获取版本名
                val apkVersion = packageInfo?.versionName

                // 获取sessionId
                if (DeviceIds.sessionId.isNullOrBlank()) {
                    // DeviceIds.sessionId is cached across calls. It is read from a secure system
                    // setting only while blank, and the decoded default is used if it is still
                    // null.
                    DeviceIds.sessionId = Settings.Secure.getString(SdkCore.getApplication().contentResolver, StringDecoder.decode("", ""))
                }
                val aid = DeviceIds.sessionId ?: StringDecoder.decode("", "")
                if (DeviceIds.sessionId.isNullOrBlank()) {
                    DeviceIds.sessionId = Settings.Secure.getString(SdkCore.getApplication().contentResolver, StringDecoder.decode("", ""))
                }
                val secondAid = DeviceIds.sessionId ?: StringDecoder.decode("", "")

                // 构建请求体
                val bodyData = mutableMapOf<String, Any?>(
                    StringDecoder.decode("", "") to app_name,
                    StringDecoder.decode("", "") to app_id,
                    StringDecoder.decode("", "") to activity.packageName,  // 包名
                    StringDecoder.decode("", "") to apkVersion,  // 包版本
                    StringDecoder.decode("", "") to EvlaLinSdk.getSDKVersionName(activity),  // SDK版本
                    StringDecoder.decode("", "") to StringDecoder.decode("", ""),
                    StringDecoder.decode("", "") to AdStrategyManager.getStrategyValue(),  // 广告填充策略
                    StringDecoder.decode("", "") to session_id,  // 会话ID
                    StringDecoder.decode("", "") to RequestSigner.base64Encode(eid),
                    StringDecoder.decode("", "") to RequestSigner.base64Encode(
                        MmkvStorage.getString(StringDecoder.decode("", ""), "")),
                    StringDecoder.decode("", "") to tdId,
                    StringDecoder.decode("", "") to adgroup,  // 广告组信息
                    StringDecoder.decode("", "") to localTime * 1000,  // 秒转毫秒
                    StringDecoder.decode("", "") to SdkCore.getAdjustNetwork(),  // 网络标识

                    StringDecoder.decode("", "") to SdkCore.getAdjustCampaign(),
                    StringDecoder.decode("", "") to SdkCore.getAdjustAdgroupValue(),
                    StringDecoder.decode("", "") to SdkCore.getAdjustCreative(),
                    StringDecoder.decode("", "") to RequestSigner.base64Encode(eid),
                    StringDecoder.decode("", "") to RequestSigner.base64Encode(aid),
                    StringDecoder.decode("", "") to RequestSigner.base64Encode(secondAid),
                    StringDecoder.decode("", "") to StringDecoder.decode("", ""),
                    StringDecoder.decode("", "") to StringDecoder.decode("", "") + Build.VERSION.RELEASE,  // 设备OS
                    StringDecoder.decode("", "") to Build.MANUFACTURER,  // 厂商
                    StringDecoder.decode("", "") to Build.MODEL,  // 型号
                    StringDecoder.decode("", "") to screenHeight,  // 屏幕高度
                    StringDecoder.decode("", "") to screenWidth,  // 屏幕宽度
                    StringDecoder.decode("", "") to Locale.getDefault().language,  // 语言环境
                    StringDecoder.decode("", "") to TimeZone.getDefault().id,  // 时区
                    StringDecoder.decode("", "") to MmkvStorage.getString(StringDecoder.decode("", ""), ""),
                    StringDecoder.decode("", "") to MmkvStorage.getString(StringDecoder.decode("", ""), ""),
                    StringDecoder.decode("", "") to MmkvStorage.getString(StringDecoder.decode("", ""), ""),
                    StringDecoder.decode("", "") to events,  // 事件列表
                    StringDecoder.decode("", "") to ApiClient.getServerTime()  // 服务端时间戳
                )
                // 发送请求
                val url = StringDecoder.decode("", "")
                // The request runs on the IO dispatcher and returns an ApiResult that either holds
                // the parsed EventSendResponse or the exception.
                val result = withContext(Dispatchers.IO) {
                    JsonPostRequest(bodyData, url, EventSendResponse::class.java)
                }

                // 根据请求结果处理
                when (result) {
                    is ApiResult.Success -> {
                        val event = result.data
                        val code = result.data.code
                        // Only the ids that were read are deleted, in one transaction. Events
                        // inserted after getAll keep their rows for the next flush.
                        if (code == AuthStatus.SUCCESS.code) {
                            lastSendTime = System.currentTimeMillis()

                            AppLogger.logDebugWithTag(StringDecoder.decode("", ""), StringDecoder.decode("", "") + event)
                            val idsToDelete = events.map { it.id }
                            eventDao.deleteByIdsInTransaction(idsToDelete)
                            return
                        }
                        // Clears the in-memory token and restores the session. The rows stay
                        // stored, so they are sent again on a later flush.
                        if (code == AuthStatus.AUTH_EXPIRED.code) {
                            AppLogger.logErrorWithTag(StringDecoder.decode("", ""), StringDecoder.decode("", ""))
                            LoginManager.userToken = ""
                            LoginManager.restoreSession()
                            return
                        }
                        // Clears the token and shows the login tips on the UI thread when an
                        // activity exists. It then reports the async login state. Like every other
                        // non-success code, this keeps the rows.
                        if (code == AuthStatus.ASYNC_LOGIN.code) {
                            LoginManager.userToken = ""
                            AppLogger.logErrorWithTag(StringDecoder.decode("", ""), StringDecoder.decode("", ""))
                            SdkCore.currentActivity.get()?.let {
                                it.runOnUiThread { showLoginTips(it) }
                            }
                            LoginManager.reportLoginState(LoginState.LOGIN_ASYNC, StringDecoder.decode("", ""))
                        } else {
                            AppLogger.logErrorWithTag(StringDecoder.decode("", ""), StringDecoder.decode("", "") + "${event.code}" + StringDecoder.decode("", "") + "${event.message}")
                        }
                    }

                    is ApiResult.Failure -> {
                        // Network or parsing failures arrive here as a value rather than an
                        // exception, and the rows are kept.
                        AppLogger.logErrorWithTag(StringDecoder.decode("", ""), StringDecoder.decode("", "") + result.exception.message)
                    }
                }
            } catch (e: Exception) {
                // Catching here lets the loop reach its end instead of letting the error escape to
                // the launching coroutine.
                AppLogger.logErrorWithTag(StringDecoder.decode("", ""), StringDecoder.decode("", "") + e.message)
            }
            if (attempt < maxRetries - 1) {
                delay((attempt + 1) * 1000L)
            }
        }
        // Reached only by paths that did not return: async login, other codes, request failure or
        // a caught exception.
        AppLogger.logErrorWithTag(StringDecoder.decode("", ""), StringDecoder.decode("", "") + maxRetries + StringDecoder.decode("", ""))
    }

    /**
     * Starts storing the event on AppScope and returns at once, so callers need not be in a
     * coroutine.
     */
    fun trackEvent(event: Event) {
        AppScope.launch {
            saveEvent(event)
        }
    }

    /**
     * This checks LoginManager.userToken, while uploadBatch checks LoginManager.getSavedToken().
     * sdkReady is set inside the launched coroutine, so it is still false when this function
     * returns.
     */
    fun startSync() {
        if (LoginManager.userToken.isBlank()) {
            AppLogger.logErrorWithTag(StringDecoder.decode("", ""), StringDecoder.decode("", ""))
            return
        }
        AppScope.launch {
            // 标记就绪后上报待发送事件
            sdkReady = true
            sendMutex.withLock { flushPendingEvents() }
        }
    }

    /**
     * Opens the login tips screen with the default tips type for the given activity.
     */
    fun showLoginTips(activity: Activity) {
        LoginTipsActivity.showLoginTips(activity, LoginTipsType.DEFAULT)
    }

}
