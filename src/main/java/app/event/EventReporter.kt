/*
 * Queues analytics events in a local Room table and uploads them in batches to a remote endpoint.
 * Events come in through reportEvent or sendEvent and are stored first. An upload is started
 * either at once for event names listed in reportConfig, or when the stored count reaches the
 * batch size. Every launched upload runs under the shared mutex, so two batches are never sent at
 * the same time. Each upload reads all stored rows, adds app and device details, posts them, and
 * on a 200 response code runs a transaction over the sent rows.
 */
package app.event

import strings.StringDecoder
import ad.show.LogFormatter
import ad.show.SdkCore
import android.content.pm.PackageManager
import android.os.Build
import androidx.room.Room
import androidx.room.util.performInTransactionSuspending
import app.db.BatchInsertLambda
import app.strategy.AdStrategyManager
import app.strategy.DebugFlags
import app.strategy.JsonPostRequestTask
import app.ads.RequestSigner
import app.strategy.SdkConfigHolder
import app.util.AppInfo
import app.device.AppLogger
import app.util.DeviceIdentity
import app.util.JsonUtils
import app.util.KeyValueStore
import app.util.ScreenUtil
import app.util.ThinkingTracker
import com.evlaLin.mediation.room.EventDatabase
import com.evlaLin.mediation.sdk.EvlaLinSdk
import com.evlaLin.mediation.sdk.bean.ApiResult
import com.evlaLin.mediation.sdk.bean.Event
import com.evlaLin.mediation.sdk.bean.EventSendResponse
import com.evlaLin.mediation.sdk.bean.ReportConfig
import java.util.Locale
import java.util.TimeZone
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

object EventReporter {
    /**
     * Reuses EventDatabase.INSTANCE when it is already set. Otherwise it builds the database with
     * migration 1→2 while holding the lock on EventDatabase and stores it in INSTANCE, so the
     * transaction in uploadEvents can use that instance later.
     */
    private val eventDao: EventDao = run {
        val context = SdkCore.application
        val database = EventDatabase.INSTANCE ?: synchronized(EventDatabase) {
            Room.databaseBuilder(context.applicationContext, EventDatabase::class.java, StringDecoder.decode("", ""))
                .addMigrations(EventDatabase.MIGRATION_1_TO_2)
                .build()
                .also { EventDatabase.INSTANCE = it }
        }
        database.eventDao()
    }
    /**
     * Read on every send; while null, no event counts as immediate and the batch threshold falls
     * back to 15.
     */
    var reportConfig: ReportConfig? = null
    /**
     * Guards loadAndUpload in every coroutine this object launches, so overlapping triggers queue
     * instead of reading and sending the same rows twice.
     */
    val mutex = Mutex()
    /**
     * With a SupervisorJob, one failed child coroutine does not cancel the other uploads or the
     * report loop in the same scope.
     */
    private val supervisorJob = SupervisorJob()
    val scope = CoroutineScope(Dispatchers.IO + supervisorJob)


    /**
     * Runs on first access to the object: it flushes rows left from earlier runs and starts
     * ReportLoop with the launching coroutine as its scope.
     */
    init {
         // 初始化
        scope.launch { mutex.withLock { loadAndUpload() } }
        scope.launch { ReportLoop().start(this) }
    }

    // 插入事件到数据库
    suspend fun sendEvent(event: Event) {
        // The insert happens before any upload is triggered, so an immediate upload already
        // includes this event.
        eventDao.insert(event)
        AppLogger.logDebug(StringDecoder.decode("", ""), StringDecoder.decode("", "") + JsonUtils.toJson(event))
        val event: String = event.eventName
        // A null config or null name list gives false here, which sends the event down the
        // batch-size path.
        if (reportConfig?.immediateEventNames?.contains(event)?: false) {
            scope.launch { mutex.withLock { loadAndUpload() } }
        } else {
            checkBatchSize()
        }

    }

    /**
     * Holds the wall-clock milliseconds of the last upload that got code 200; it stays 0 until
     * then.
     */
    var lastSuccessTime: Long = 0
    suspend fun checkBatchSize() {
        val count = eventDao.count()
        // With no batchSize configured and 15 rows stored, 15 >= 15 and an upload is launched;
        // with 14 rows, nothing happens until the next send.
        if (count >= (reportConfig?.batchSize?:15)) {
            scope.launch { mutex.withLock { loadAndUpload() } }

        }
    }

    //加载数据库并上传
    suspend fun loadAndUpload() {
        val events = eventDao.getAll()
        // An empty table ends here, so no request is made for zero events.
        if (events.isEmpty()) return
        uploadEvents(events)
    }

    /**
     * Returns at once; the insert and any upload run later on the IO scope.
     */
    fun reportEvent(event: Event) {
        scope.launch { sendEvent(event) }
    }

    // [核心] 上传逻辑
    private suspend fun uploadEvents(events: List<Event>) {
        // Two attempts in total. If attempt 0 fails, the loop waits 1000 ms and tries once more;
        // if attempt 1 fails, there is no wait and the final error is logged.
        val maxRetries = 2
        for (retry in 0 until maxRetries) {
            try {
                val context = SdkCore.application
                val packageName = context.packageName
                val appName = AppInfo.getAppName(context)
                // This check and the ones below each return from the whole method, not just the
                // attempt, so there is no retry and the events stay stored until the next trigger.
                if (appName.isNullOrBlank()) {
                    AppLogger.logError(StringDecoder.decode("", ""), StringDecoder.decode("", ""))
                    return
                }

                val sdkAppId = SdkConfigHolder.getSdkAppId()
                if (sdkAppId.isNullOrBlank()) {
                    AppLogger.logError(StringDecoder.decode("", ""), StringDecoder.decode("", ""))
                    return
                }

                val firstStoredValue = KeyValueStore.getString(StringDecoder.decode("", ""), "")
                if (firstStoredValue.isBlank()) {
                    AppLogger.logError(StringDecoder.decode("", ""), StringDecoder.decode("", ""))
                    return
                }

                val distinctId = ThinkingTracker.getSdk()?.distinctId
                if (distinctId.isNullOrBlank()) {
                    AppLogger.logError(StringDecoder.decode("", ""), StringDecoder.decode("", ""))
                    return
                }

                var secondStoredValue = KeyValueStore.getString(StringDecoder.decode("", ""), "")
                if (secondStoredValue.isBlank()) secondStoredValue = ""
                if (secondStoredValue.isBlank()) {
                    AppLogger.logError(StringDecoder.decode("", ""), StringDecoder.decode("", ""))
                    return
                }

                // -1 marks a missing stored value; any other number is accepted, including 0.
                val storedSeconds = KeyValueStore.getLong(StringDecoder.decode("", ""), -1)
                if (storedSeconds == -1L) {
                    AppLogger.logError(StringDecoder.decode("", ""), StringDecoder.decode("", ""))
                    return
                }

                val deviceToken = DeviceIdentity.getDeviceToken()
                if (deviceToken.isNullOrBlank()) {
                    AppLogger.logError(StringDecoder.decode("", ""), StringDecoder.decode("", ""))
                    return
                }


                // Without a live activity, both screen sizes are sent as 0.
                val currentActivity = SdkCore.currentActivityRef.get()
                val screenHeight = currentActivity?.let { ScreenUtil.getScreenHeight(it) } ?: 0
                val screenWidth = currentActivity?.let { ScreenUtil.getScreenWidth(it) } ?: 0

                // Stays null if the package lookup fails; the null is put into the payload as it
                // is.
                var versionName: String? = null
                try {
                    val packageManager = context.packageManager
                    val packageInfo = packageManager.getPackageInfo(context.packageName, 0)
                    versionName = packageInfo.versionName
                } catch (e: PackageManager.NameNotFoundException) {
                    e.printStackTrace()
                }

                val androidId = (DeviceIdentity.getAndroidId() ?: StringDecoder.decode("", ""))
                val secondAndroidId = (DeviceIdentity.getAndroidId() ?: StringDecoder.decode("", ""))
                val payload = mutableMapOf<String, Any?>()
                payload[StringDecoder.decode("", "")] = appName
                payload[StringDecoder.decode("", "")] = sdkAppId
                payload[StringDecoder.decode("", "")] = packageName
                payload[StringDecoder.decode("", "")] = versionName
                payload[StringDecoder.decode("", "")] = EvlaLinSdk.getSDKVersionName(context)
                payload[StringDecoder.decode("", "")] = StringDecoder.decode("", "")
                payload[StringDecoder.decode("", "")] = AdStrategyManager.resolveSdkType()
                payload[StringDecoder.decode("", "")] = firstStoredValue
                payload[StringDecoder.decode("", "")] = distinctId
                payload[StringDecoder.decode("", "")] = secondStoredValue
                // The stored value is scaled by 1000 before sending, so 5 becomes 5000.
                payload[StringDecoder.decode("", "")] = (storedSeconds * 1000)
                payload[StringDecoder.decode("", "")] = SdkCore.adjustNetwork
                payload[StringDecoder.decode("", "")] = SdkCore.adjustCreative
                payload[StringDecoder.decode("", "")] = KeyValueStore.getString(StringDecoder.decode("", ""), "")
                payload[StringDecoder.decode("", "")] = SdkCore.adjustCreative2
                payload[StringDecoder.decode("", "")] = RequestSigner.base64Encode(deviceToken)
                payload[StringDecoder.decode("", "")] = RequestSigner.base64Encode(androidId)
                payload[StringDecoder.decode("", "")] = RequestSigner.base64Encode(secondAndroidId)
                payload[StringDecoder.decode("", "")] = StringDecoder.decode("", "")
                payload[StringDecoder.decode("", "")] = StringDecoder.decode("", "") + Build.VERSION.RELEASE
                payload[StringDecoder.decode("", "")] = Build.MANUFACTURER
                payload[StringDecoder.decode("", "")] = Build.MODEL
                payload[StringDecoder.decode("", "")] = screenHeight
                payload[StringDecoder.decode("", "")] = screenWidth
                payload[StringDecoder.decode("", "")] = Locale.getDefault().language
                payload[StringDecoder.decode("", "")] = TimeZone.getDefault().id
                payload[StringDecoder.decode("", "")] = KeyValueStore.getString(StringDecoder.decode("", ""), "")
                payload[StringDecoder.decode("", "")] = KeyValueStore.getString(StringDecoder.decode("", ""), "")
                payload[StringDecoder.decode("", "")] = KeyValueStore.getString(StringDecoder.decode("", ""), "")
                // The full list of stored rows goes into this request, so the batch size is
                // whatever the table held at read time.
                payload[StringDecoder.decode("", "")] = events
                payload[StringDecoder.decode("", "")] = DebugFlags.now()

                val url = StringDecoder.decode("", "")
                // The blocking request task runs on the IO dispatcher, and its result is either
                // Success with a parsed EventSendResponse or Failure with an exception.
                val result = withContext(Dispatchers.IO) { JsonPostRequestTask(payload, url, EventSendResponse::class.java).execute() }
                when (result) {
                    is ApiResult.Success -> {
                        val response = result.data
                        // Success depends on the code in the response body; any other code is
                        // logged and counts as a failed attempt.
                        if (response.code == 200) {
                            lastSuccessTime = System.currentTimeMillis()
                            AppLogger.logDebug(StringDecoder.decode("", ""), StringDecoder.decode("", "") + response)
                            // Runs BatchInsertLambda with the DAO and a copy of the sent rows
                            // inside one Room transaction on the database instance set up with
                            // eventDao.
                            performInTransactionSuspending(EventDatabase.INSTANCE!!, BatchInsertLambda(eventDao, ArrayList(events)))
                            return
                        } else {
                            AppLogger.logError(
                                StringDecoder.decode("", ""),
                                StringDecoder.decode("", "") + response.code + StringDecoder.decode("", "") + response.message
                            )
                        }
                    }

                    is ApiResult.Failure -> {
                        AppLogger.logError(StringDecoder.decode("", ""), StringDecoder.decode("", "") + result.exception.message)
                    }
                }
            } catch (e: Exception) {
                // Any exception while building or sending the request counts as one failed
                // attempt, and the loop goes on to the retry delay.
                AppLogger.logError(StringDecoder.decode("", ""), StringDecoder.decode("", ""))
            }
            if (retry < maxRetries - 1) {
                // The wait grows with each attempt (1000 ms × attempt number), but with two
                // attempts only the 1000 ms wait is ever used.
                delay(1000L * (retry + 1))
            }
        }
        // Reached only when every attempt failed; the message includes the attempt count, and the
        // rows remain stored.
        val sb = LogFormatter.format(StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringBuilder(), maxRetries)
        sb.append(StringDecoder.decode("", ""))
        AppLogger.logError(StringDecoder.decode("", ""), sb.toString())
    }


}
