/*
 * Fetches ad strategy configs with retries and stores them. Each attempt needs a non-blank SDK app
 * id and skips the whole call if the last successful fetch is under 30 minutes old; otherwise it
 * posts the app id and endpoint through ConfigFetchTask. A code-200 response with data is
 * serialized to JSON, saved in the key-value store, reloaded into the strategy manager and flagged
 * by setting debugEnabled. The manager's loading flag is cleared when the loop ends or the fetch
 * is skipped.
 */
package app.strategy

import app.device.AppLogger
import app.util.KeyValueStore
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Types
import com.evlaLin.mediation.sdk.bean.AdStrategyConfig
import com.evlaLin.mediation.sdk.bean.ApiResult
import java.lang.reflect.ParameterizedType
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

object StrategyFetchRetry {
    suspend fun run(endpoint: String) {
        var attempt = 0
        val maxRetries = 3
        var success = false

        // Because attempt is incremented first, up to four attempts run (1 to 4); only attempts 1
        // and 2 pause afterwards (1 s, then 2 s), so attempts 3 and 4 follow without waiting.
        while (attempt <= maxRetries && !success) {
            attempt++
            try {
                val appId = SdkConfigHolder.getSdkAppId()
                // A missing or blank app id ends the loop at once with no retry, leaving success
                // false.
                if (appId.isNullOrBlank()) {
                    AppLogger.logError(AppLogger.TAG, StringDecoder.decode("", ""))
                    break
                }

                // Skip the request while the last successful fetch is less than 30 minutes old
                val current = System.currentTimeMillis()
                // Example: a success 10 minutes ago gives 600,000 ms, which is under 1,800,000, so
                // the call returns here and must clear the loading flag itself.
                if (current - AdStrategyManager.lastFetchTime < 30 * 60 * 1000) {
                    AppLogger.logDebug(AppLogger.TAG, StringDecoder.decode("", ""))
                    AdStrategyManager.loadingInProgress = false
                    return
                }

                val params = mutableMapOf(
                    StringDecoder.decode("", "") to appId,
                    StringDecoder.decode("", "") to endpoint
                )

                val result = withContext(Dispatchers.IO) { ConfigFetchTask.run(params) }
                when (result) {
                    is ApiResult.Success -> {
                        val configList = result.data
                        val data = configList.data
                        // A transport success still counts as a failed attempt unless the body
                        // code is 200 and data is non-null.
                        if (configList.code == 200 && data != null) {
                            // Stores the time read before the request, which the 30-minute check
                            // on later calls compares against.
                            AdStrategyManager.lastFetchTime = current
                            AppLogger.logDebug(AppLogger.TAG, StringDecoder.decode("", ""))
                            // Moshi needs the parameterized List type to serialize the generic
                            // list.
                            val type: ParameterizedType =
                                Types.newParameterizedType(List::class.java, AdStrategyConfig::class.java)
                            val adapter: JsonAdapter<List<AdStrategyConfig>> = DebugFlags.moshi.adapter(type)
                            val json = adapter.toJson(data)
                            KeyValueStore.putString(StringDecoder.decode("", ""), json)
                            AdStrategyManager.loadStrategies()
                            // Setting this flag lets the InitWaitTask polling loop end early.
                            AdStrategyManager.debugEnabled = true
                            success = true
                        } else {
                            AppLogger.logError(AppLogger.TAG, StringDecoder.decode("", "") + configList.message)
                            if (attempt < maxRetries) {
                                AppLogger.logDebug(
                                    AppLogger.TAG,
                                    StringDecoder.decode("", "") + attempt + StringDecoder.decode("", "")
                                )
                                // Back off longer with each attempt
                                delay(attempt * 1000L)
                            }
                        }
                    }
                    is ApiResult.Failure -> {
                        AppLogger.logError(AppLogger.TAG, StringDecoder.decode("", "") + result.exception.message)
                        if (attempt < maxRetries) {
                            AppLogger.logDebug(
                                AppLogger.TAG,
                                StringDecoder.decode("", "") + attempt + StringDecoder.decode("", "")
                            )
                            delay(attempt * 1000L)
                        }
                    }
                }
            } catch (e: Exception) {
                // Any exception in the attempt is logged and retried like a failed response.
                AppLogger.logError(AppLogger.TAG, StringDecoder.decode("", "") + e.message)
                if (attempt < maxRetries) {
                    AppLogger.logDebug(
                        AppLogger.TAG,
                        MessageBuilder.appendNumber("", "", StringBuilder(), attempt)
                            .append(StringDecoder.decode("", ""))
                            .toString()
                    )
                    delay(attempt * 1000L)
                }
            }
        }

        AdStrategyManager.loadingInProgress = false
        // Logged after exhausted attempts or a blank app id.
        if (!success) {
            AppLogger.logError(
                AppLogger.TAG,
                MessageFormatter.format("", "", MessageBuilder.appendNumber("", "", StringBuilder(), maxRetries))
            )
        }
    }
}
