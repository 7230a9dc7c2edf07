/*
 * Fetches the game strategy configs for one config key, caches them as JSON and asks
 * StrategyLoader to reload. run first needs an AppsFlyer id from AdComparatorByPriority. It then
 * calls AdConfigFlags on the IO dispatcher with that id and configKey. A Success result whose
 * payload code is 200 is serialized with Moshi into Logs.KeyValueStore before
 * StrategyLoader.loadStrategies runs. Failures and exceptions are only logged.
 * StrategyLoader.loading is cleared on each exit path shown: the early return, the break and the
 * normal end of the loop.
 */
package app.strategy

import ad.show.SdkHolder
import app.text.StringDecoder
import app.util.Logs
import com.squareup.moshi.Types
import com.evlaLin.mediation.sdk.bean.ApiResult
import com.evlaLin.mediation.sdk.bean.GameStrategyConfig
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

class StrategyConfigLoader(
    private val configKey: String
) {

    suspend fun run() {
        // With retryLimit 0 the loop runs exactly once: attempt goes from 0 to 1, then 1 <= 0 ends
        // it. Every attempt < retryLimit check is therefore false, so no delay ever runs.
        val retryLimit = 0
        var attempt = 0
        // 成功拉取并写入缓存后置为 true
        var configLoaded = false

        while (attempt <= retryLimit && !configLoaded) {
            attempt++

            try {
                val token = AdComparatorByPriority.appsFlyerId
                // Without a token no request is made; break, unlike return, still reaches the
                // loading reset and the final error log.
                if (token.isNullOrBlank()) {
                    Logs.AppLogger.logError(
                        Logs.AppLogger.TAG,
                        StringDecoder.s(
                            "",
                            ""
                        )
                    )
                    break
                }

                val currentTime = System.currentTimeMillis()
                val last = StrategyLoader.lastFetchTime

                // 1800000 毫秒 = 30 分钟
                if (currentTime < 1800000L) {
                    Logs.AppLogger.logDebug(
                        Logs.AppLogger.TAG,
                        StringDecoder.s("", "")
                    )
                    // The flag is cleared here because return skips the reset after the loop.
                    StrategyLoader.loading = false
                    return
                }

                val params = mutableMapOf<String, Any>().apply {
                    put(StringDecoder.s("", ""), token)
                    put(StringDecoder.s("", ""), configKey)
                }
                // The request runs on the IO dispatcher so it does not block the caller's thread;
                // the ApiResult it returns is matched below.
                val result = withContext(Dispatchers.IO) {
                    AdConfigFlags(params)
                }
                when (result) {
                    is ApiResult.Success -> {
                        val typedPayload = result.data

                        // Only payload code 200 counts as success; a null data list still reloads
                        // strategies and ends the loop, just without writing the cache.
                        if (typedPayload.code == 200) {
                            val strategies = typedPayload.data
                            Logs.AppLogger.logDebug(
                                Logs.AppLogger.TAG,
                                StringDecoder.s("", "") + strategies
                            )
                            if (strategies != null) {
                                // Moshi needs the generic element type given explicitly, so the
                                // adapter is built for List<GameStrategyConfig> through
                                // Types.newParameterizedType.
                                val jsonList = DebugFlags.MoshiHolder.adapter<List<GameStrategyConfig>>(
                                    Types.newParameterizedType(
                                        List::class.java,
                                        GameStrategyConfig::class.java
                                    )
                                ).toJson(strategies)

                                Logs.KeyValueStore.putString(StringDecoder.s("", ""), jsonList)
                            }
                            // This is called after the cache write, so any stored list is already
                            // in place when it runs.
                            StrategyLoader.loadStrategies()
                            configLoaded = true
                        } else {

                            Logs.AppLogger.logError(
                                Logs.AppLogger.TAG,
                                StringDecoder.s("", "") + typedPayload.message
                            )

                            if (attempt < retryLimit) {
                                Logs.AppLogger.logDebug(
                                    Logs.AppLogger.TAG,
                                    StringDecoder.s("", "") + attempt + StringDecoder.s("", "")
                                )
                                delay(attempt * 1000L)
                            }
                        }
                    }

                    is ApiResult.Failure -> {
                        Logs.AppLogger.logError(
                            Logs.AppLogger.TAG,
                            StringDecoder.s("", "") + result.exception.message
                        )
                        if (attempt < retryLimit) {
                            Logs.AppLogger.logDebug(
                                Logs.AppLogger.TAG,
                                StringDecoder.s("", "") + attempt + StringDecoder.s("", "")
                            )
                            delay(attempt * 1000L)
                        }
                    }
                }

            } catch (e: Exception) {
                // Any exception from the request, parsing or storing is logged here instead of
                // propagating, and the loop goes on to its condition check.
                Logs.AppLogger.logError(
                    Logs.AppLogger.TAG,
                    StringDecoder.s("", "") + e.message
                )
                if (attempt < retryLimit) {
                    Logs.AppLogger.logDebug(
                        Logs.AppLogger.TAG,
                        SdkHolder.LogFormatter.append("", "", StringBuilder(), attempt)
                            .append(StringDecoder.s("", "")).toString()
                    )
                    delay(attempt * 1000L)
                }
            }
        }
        StrategyLoader.loading = false

        // This runs once after the loop whenever no attempt reached code 200, including the
        // missing-token case.
        if (!configLoaded) {
            Logs.AppLogger.logError(
                Logs.AppLogger.TAG,
                SdkHolder.MessageFormatter.format(
                    "", "",
                    SdkHolder.LogFormatter.append(
                        "",
                        "",
                        StringBuilder(),
                        retryLimit
                    )
                )
            )
        }
    }
}
