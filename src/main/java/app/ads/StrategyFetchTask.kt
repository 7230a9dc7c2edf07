/*
 * Fetches the ad strategy configuration list from the remote API with the app id and the app key,
 * and retries with a growing delay when a request fails. A fetch within thirty minutes of the last
 * successful one sends no request and counts as a success. A good response is serialized to JSON
 * with Moshi and saved to storage before AdStrategyManager.applyConfigs runs and the ready flag is
 * set. When the loop ends, the isFetching flag on AdStrategyManager is cleared, and an error is
 * logged if no attempt succeeded.
 */
package app.ads

import com.squareup.moshi.Types
import com.evlaLin.mediation.sdk.bean.AdStrategyConfig
import com.evlaLin.mediation.sdk.bean.ApiResult
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class StrategyFetchTask(
    private val appKey: String
) {
    suspend fun fetch() {
        var attempt = 0
        var success = false
        val maxAttempts = 3

        // The loop ends on success, on a break, or once attempt, which counts from one, passes
        // maxAttempts.
        while (attempt <= maxAttempts && !success) {
            attempt++
            try {
                val appId = AppIdProvider.getAppId()
                // A missing or blank app id ends the loop with success still false, so the final
                // error log runs.
                if (appId.isNullOrBlank()) {
                    AppLog.Logger2.logErrorWithTag(AppLog.Logger2.tag, 
                        StringDecoder.StringPool.decode("","")
                    )
                    break
                }

                // Skip the request while the last successful fetch is still fresh
                val now = System.currentTimeMillis()
                // The interval is 1,800,000 ms. For example, if the last fetch was ten minutes
                // ago, the difference is below the interval, so this pass ends as a success
                // without a network call.
                val interval = 30 * 60 * 1000L
                if (now - AdStrategyManager.lastFetchTime < interval) {
                    AppLog.Logger2.logDebugWithTag(AppLog.Logger2.tag, 
                        StringDecoder.StringPool.decode("","")
                    )
                    success = true
                    break
                }

                val params = mutableMapOf<String, String>().apply {
                    put(StringDecoder.StringPool.decode("",""), appId)
                    put(StringDecoder.StringPool.decode("",""), appKey)
                }

                // The request runs on the IO dispatcher, so the caller's dispatcher is not blocked
                // while it waits for the network.
                val result = withContext(Dispatchers.IO) {
                    apiService.reportParams(params)
                }

                when (result) {
                    is ApiResult.Success -> {
                        // A success result is accepted only when the body code is 200 and the data
                        // is present. Otherwise it takes the same retry path as a failure.
                        if (result.data.code == 200 && result.data.data != null) {
                            // The stored time is the one read before the request, so the freshness
                            // window starts from the start of this attempt.
                            AdStrategyManager.lastFetchTime = now
                            AppLog.Logger2.logDebugWithTag(AppLog.Logger2.tag, 
                                StringDecoder.StringPool.decode("","")
                            )
                            
                            // Store the received configs as JSON
                            val listType = Types.newParameterizedType(
                                List::class.java,
                                AdStrategyConfig::class.java
                            )
                            // The parameterized List type lets Moshi serialize each element as an
                            // AdStrategyConfig.
                            val adapter = moshi.adapter<List<AdStrategyConfig>>(listType)
                            val json = adapter.toJson(result.data.data)
                            storage.putString(StringDecoder.StringPool.decode("",""), json)

                            AdStrategyManager.applyConfigs()
                            AdStrategyManager.ready = true
                            success = true
                        } else {
                            val error = StringDecoder.StringPool.decode("","") + result.data.message
                            AppLog.Logger2.logErrorWithTag(AppLog.Logger2.tag, error)
                            if (attempt < maxAttempts) {
                                AppLog.Logger2.logDebugWithTag(AppLog.Logger2.tag, 
                                    StringDecoder.StringPool.decode("","") + attempt + StringDecoder.StringPool.decode("","")
                                )
                                // The wait grows with the attempt number: 1 s after the first, 2 s
                                // after the second, and none once attempt reaches maxAttempts.
                                kotlinx.coroutines.delay(1000L * attempt)
                            }
                        }
                    }
                    is ApiResult.Failure -> {
                        val error = StringDecoder.StringPool.decode("","") + result.exception.message
                        AppLog.Logger2.logErrorWithTag(AppLog.Logger2.tag, error)
                        if (attempt < maxAttempts) {
                            AppLog.Logger2.logDebugWithTag(AppLog.Logger2.tag, 
                                StringDecoder.StringPool.decode("","") + attempt + StringDecoder.StringPool.decode("","")
                            )
                            kotlinx.coroutines.delay(1000L * attempt)
                        }
                    }
                }
            } catch (e: Exception) {
                // Any exception thrown inside the attempt, including a failed JSON step, is logged
                // here and leads to the same delayed retry.
                val error = StringDecoder.StringPool.decode("","") + e.message
                AppLog.Logger2.logErrorWithTag(AppLog.Logger2.tag, error)
                if (attempt < maxAttempts) {
                    AppLog.Logger2.logDebugWithTag(AppLog.Logger2.tag, 
                        StringDecoder.StringPool.decode("","") + attempt + StringDecoder.StringPool.decode("","")
                    )
                    kotlinx.coroutines.delay(1000L * attempt)
                }
            }
        }

        // This is cleared on every path that leaves the loop, whether it succeeded or not.
        AdStrategyManager.isFetching = false
        
        if (!success) {
            val error = StringDecoder.StringPool.decode("","") + maxAttempts + StringDecoder.StringPool.decode("","")
            AppLog.Logger2.logErrorWithTag(AppLog.Logger2.tag, error)
        }
    }
}
