/*
 * Sends a signed parameter map as a JSON POST body through the shared HTTP client in DebugFlags
 * and turns the reply into an ApiResult. execute runs its steps in a fixed order: sign the
 * parameters, serialize them with the shared Moshi instance, run the call, use a server time
 * header to calibrate TDAnalytics, then parse the body or build a failure. Any exception is caught
 * and returned as ApiResult.Failure, so callers never receive a throw.
 */
package app.strategy

import app.ads.RequestSigner

import cn.thinkingdata.analytics.TDAnalytics
import com.squareup.moshi.adapter
import com.evlaLin.mediation.sdk.bean.ApiResult
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * JSON POST 请求任务
 *
 * 网络请求的完整流程：
 * 1. 处理请求参数
 * 2. 将参数序列化为 JSON
 * 3. 以 JSON 请求体发起 POST 请求
 * 4. 从响应 Header 中提取服务器时间，校正统计时钟
 * 5. 将响应体解析为 [responseType]
 *
 * 通过 [NetworkMonitor.networkState] 上报网络状态
 *
 * @see [NetworkMonitor]
 * @see [DebugFlags]
 */
class JsonPostRequestTask<T>(val params: MutableMap<String, Any?>, val url: String, val responseType: Class<T>) {
    @OptIn(ExperimentalStdlibApi::class)
    suspend fun execute(): ApiResult<T> = try {
        val allParams = RequestSigner.signParams(params)
        val jsonAdapter = DebugFlags.moshi.adapter<Map<String, Any?>>()

        val jsonString = jsonAdapter.toJson(allParams)
        Sdk.Logger2.logDebug(StringDecoder.decode("", ""), StringDecoder.decode("", "") + jsonString)
        val mediaType = StringDecoder.decode("", "").toMediaTypeOrNull()
        val requestBody = jsonString.toRequestBody(mediaType)
        val request = Request.Builder()
            .url(url)
            .post(requestBody)
            .build()

        // The call blocks the current thread even though execute is suspend, so the thread it runs
        // on depends on the caller's coroutine context.
        val response = DebugFlags.httpClient.newCall(request).execute()

        val serverTimeHeader = response.header(StringDecoder.decode("", ""))
        // Clock calibration is best effort: a missing header is skipped, and parse errors are only
        // logged by the inner catch, so they never turn the request into a failure.
        if (serverTimeHeader != null) {
            try {
                val format = SimpleDateFormat(StringDecoder.decode("", ""), Locale.US).apply {
                    timeZone = TimeZone.getTimeZone(StringDecoder.decode("", ""))
                }

                val date = format.parse(serverTimeHeader)
                date?.let {
                    Sdk.Logger2.logDebug(
                        Sdk.Logger2.TAG,
                        StringDecoder.decode("", "") + date +
                            StringDecoder.decode("", "") + it.time +
                            StringDecoder.decode("", "") + System.currentTimeMillis()
                    )
                    // calibrateTime receives the server time as epoch milliseconds.
                    TDAnalytics.calibrateTime(it.time)
                }
            } catch (e: Exception) {
                Sdk.Logger2.logError(
                    Sdk.Logger2.TAG,
                    StringDecoder.decode("", "") + e.message
                )
            }
        }

        // Success needs both a 2xx status and a body. Otherwise the IOException message carries
        // the code and status text, so a 503 reply gives a message containing 503.
        if (response.isSuccessful && response.body != null) {
            NetworkMonitor.networkState.postValue(true)
            DebugFlags.parseResult(response.body!!.string(), responseType)
        } else {
            ApiResult.Failure(
                IOException(
                    StringDecoder.decode("", "") + response.code +
                        StringDecoder.decode("", "") + response.message
                )
            )
        }
    } catch (e: Exception) {
        // Only an exception whose message equals this decoded value marks the network as down; any
        // other exception returns Failure and leaves networkState unchanged.
        if (StringDecoder.decode("", "") == e.message)
            NetworkMonitor.networkState.postValue(false)

        ApiResult.Failure(e)
    }
}
