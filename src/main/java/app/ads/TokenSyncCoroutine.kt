/*
 * Fetches the game strategy config list using the current ad token and the game key, stores it as
 * JSON in MMKV, then calls SyncFlagHolder.load(). run() loops while attempts stay within
 * maxRetries and nothing is done yet. A failed ApiResult, a non-200 body code and a thrown
 * exception all share one log-and-wait step. After the loop, SyncFlagHolder.syncSelfStrategy is
 * cleared whatever the outcome.
 */
package app.ads

import app.device.AppLogger
import app.device.MmkvStorage
import app.strings.StringDecoder
import com.squareup.moshi.Types
import com.evlaLin.mediation.sdk.bean.ApiResult
import com.evlaLin.mediation.sdk.bean.GameStrategyConfig
import com.evlaLin.mediation.sdk.bean.GameStrategyConfigList
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

/**
 * Requests the game strategy config with the current token and caches it as JSON.
 * Failed attempts are retried with a delay that grows by one second per attempt.
 */
internal class TokenSyncCoroutine(
    private val gameKey: String
) {

    suspend fun run() {
        // With 0 here, attempts goes from 0 to 1 on the first pass, and the check 1 <= 0 then ends
        // the loop, so the body runs once.
        val maxRetries = 0
        var attempts = 0
        var done = false
        while (attempts <= maxRetries && !done) {
            ++attempts
            try {
                val validToken = AdTracker.getAdToken()

                if (!validToken.isNullOrBlank()) {
                    val now = System.currentTimeMillis()
                    // 30 × 60,000 = 1,800,000 ms; when the epoch time read above is below that,
                    // the run counts as done and no request is sent.
                    if (now < 30 * 60_000L) {
                        AppLogger.logDebugWithTag(
                            AppLogger.tag,
                            StringDecoder.decode("", "")
                        )
                        done = true
                        break
                    }

                    // Both keys are decoded at runtime; the token and the game key are the only
                    // two request parameters.
                    val params = mutableMapOf(
                        StringDecoder.decode("", "") to validToken,
                        StringDecoder.decode("", "") to gameKey
                    )
                    // The load runs on the IO dispatcher, and its ApiResult picks between the
                    // success and failure branches.
                    val apiRes = withContext(Dispatchers.IO) { StrategyLoadJob(params) }

                    when (apiRes) {
                        is ApiResult.Success -> {
                            // A data value of another type throws ClassCastException here, which
                            // the outer catch logs like any other failure.
                            val body = apiRes.data as GameStrategyConfigList
                            val strategyList = body.data
                            // Transport success is not enough: only a body code of 200 marks the
                            // run done.
                            if (body.code == 200) {
                                AppLogger.logDebugWithTag(
                                    AppLogger.tag,
                                    StringDecoder.decode("", "") + strategyList
                                )

                                // A null list skips caching but still reaches load() and ends the
                                // loop as done.
                                if (strategyList != null) {
                                    // Moshi needs the full List<GameStrategyConfig> type because
                                    // generic arguments are erased at runtime.
                                    val tPara = Types.newParameterizedType(
                                        List::class.java,
                                        GameStrategyConfig::class.java
                                    )
                                    val lType =
                                        JsonHolder.MoshiHolder.adapter<List<GameStrategyConfig>>(
                                            tPara
                                        )
                                    val json = lType.toJson(strategyList)

                                    MmkvStorage.putString(
                                        StringDecoder.decode(
                                            "",
                                            ""
                                        ), json
                                    )
                                }

                                // Reached only on a 200 body code, after any JSON has been
                                // written.
                                SyncFlagHolder.load()
                                done = true
                            } else {
                                val errMsg = StringDecoder.decode(
                                    "",
                                    ""
                                ) + body.message
                                AppLogger.logErrorWithTag(
                                    AppLogger.tag, errMsg
                                )

                                if (attempts < maxRetries) {
                                    AppLogger.logDebugWithTag(
                                        AppLogger.tag,
                                        StringDecoder.decode("", "") + attempts + StringDecoder.decode("", "")
                                    )
                                    // Waits attempts seconds, for example 2000 ms after the second
                                    // attempt, but only while attempts is below maxRetries.
                                    delay(attempts * 1000L)
                                }
                            }
                        }

                        is ApiResult.Failure -> {
                            val errMsg = StringDecoder.decode(
                                "",
                                ""
                            ) + apiRes.exception.message
                            AppLogger.logErrorWithTag(
                                AppLogger.tag,
                                errMsg
                            )

                            if (attempts < maxRetries) {
                                AppLogger.logDebugWithTag(
                                    AppLogger.tag,
                                    StringDecoder.decode("", "") + attempts + StringDecoder.decode("", "")
                                )
                                delay(attempts * 1000L)
                            }
                        }
                    }
                } else {
                    AppLogger.logErrorWithTag(
                        AppLogger.tag,
                        StringDecoder.decode("", "")
                    )
                    // A missing token ends the loop at once with done still false, so the final
                    // error is logged and no retry happens.
                    break
                }
            } catch (e: Exception) {
                AppLogger.logErrorWithTag(
                    AppLogger.tag,
                    StringDecoder.decode(
                        "",
                        ""
                    ) + e.message
                )

                // Any exception, including a failed cast, follows the same wait rule as the
                // failure branches.
                if (attempts < maxRetries) {
                    AppLogger.logDebugWithTag(
                        AppLogger.tag,
                        StringDecoder.decode("", "") + attempts + StringDecoder.decode("", "")
                    )
                    delay(attempts * 1000L)
                }
            }
        }

        // Cleared on every way out of the loop: success, missing token or used-up attempts.
        SyncFlagHolder.syncSelfStrategy = false
        if (!done) {
            // The message reports maxRetries, not the number of attempts actually made.
            val msg = StringDecoder.decode("", "") + maxRetries + StringDecoder.decode("", "")
            AppLogger.logErrorWithTag(AppLogger.tag, msg)
        }
    }
}
