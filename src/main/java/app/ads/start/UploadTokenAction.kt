/*
 * Uploads a push token once per distinct value. It compares the token with the last saved one,
 * checks that an SDK app id and stored attribution exist, and posts the three values through
 * FetchTokenAction. It saves the token only when the response code is 200. Every exit path,
 * including exceptions, clears StrategyLauncher.running, so a later upload can start.
 */
package app.ads.start

import strings.StringDecoder
import app.strategy.SdkConfigHolder
import app.device.AppLogger
import app.util.KeyValueStore
import com.evlaLin.mediation.sdk.bean.ApiResult
import com.evlaLin.mediation.sdk.bean.FcmTokenResponse
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 上报 Token（编排层）：
 * - 前置校验（已同步标记、SDK AppId、归因数据）
 * - 调用 FetchTokenAction 执行请求
 * - 成功后保存已上报的 token，失败时记录日志
 */
internal object UploadTokenAction {

    suspend fun execute(token: String) {
        try {
            // 1) 已同步则跳过
            val synced =
                KeyValueStore.getString(StringDecoder.decode("", ""), "")
            // An equal token was already saved after a code 200 response, so no request is sent.
            if (token == synced) {
                AppLogger.logDebug(
                    StringDecoder.decode("", "")
                )
                StrategyLauncher.running.set(false)
                return
            }

            // 2) 缺少必要数据时跳过执行
            val sdkAppId = SdkConfigHolder.getSdkAppId()
            // A null or blank app id stops the upload before any network call.
            if (sdkAppId.isNullOrBlank()) {
                AppLogger.logError(
                    StringDecoder.decode("", "")
                )
                StrategyLauncher.running.set(false)
                return
            }
            val attribution =
                KeyValueStore.getString(StringDecoder.decode("", ""), "")
            // A missing attribution entry reads as the default value, which isBlank rejects, so
            // uploading waits until attribution has been stored.
            if (attribution.isBlank()) {
                AppLogger.logDebug(
                    StringDecoder.decode("", "")
                )
                StrategyLauncher.running.set(false)
                return
            }

            // 3) 构建参数并请求远端
            val params = mutableMapOf<String, String>().apply {
                put(StringDecoder.decode("", ""), sdkAppId)
                put(StringDecoder.decode("", ""), attribution)
                put(StringDecoder.decode("", ""), token)
            }

            // 在 IO 线程执行网络请求
            val response: ApiResult<FcmTokenResponse> = withContext(Dispatchers.IO) {
                FetchTokenAction(params).execute()
            }

            // 4) 处理结果
            when (response) {
                is ApiResult.Success<*> -> {
                    // The cast relies on FetchTokenAction's declared result type. A code other
                    // than 200 is only logged and the token is not saved, so the next call with
                    // this token retries.
                    val success = response.data as FcmTokenResponse
                    // 5) 成功后记录并保存 token
                    if (success.code == 200) {
                        AppLogger.logDebug(
                            StringDecoder.decode("", "")
                        )

                        KeyValueStore.putString(
                            StringDecoder.decode("", ""),
                            token
                        )
                    } else {
                        AppLogger.logDebug(
                            StringDecoder.decode(
                                "",
                                ""
                            ) + success.code
                        )
                    }
                }

                // 6) 失败路径
                is ApiResult.Failure -> {
                    // Request failures are only logged, and the saved token stays unchanged, so
                    // the same token is sent again next time.
                    val err = response.exception
                    AppLogger.logError(
                        StringDecoder.decode("", "") + err.message
                    )
                }
            }
        } catch (e: Exception) {
            AppLogger.logError(
                StringDecoder.decode("", "") + e.message
            )
        } finally {
            // 7) 无论成功失败，标记流程结束
            StrategyLauncher.running.set(false)
        }
    }
}
