/*
 * Sends the parameters, plus common ones, as a form POST and returns an ApiResult parsed into
 * responseType. It reads a server time header from each response. When present, the header
 * calibrates TDAnalytics and records a base time pair in DebugFlags, which other code can read.
 * Any exception, including a failure of the HTTP call itself, is caught and returned as
 * ApiResult.Failure. networkState is posted true on success, and false only for one specific
 * exception message.
 */
package app.strategy

import app.ads.RequestSigner

import android.os.SystemClock
import cn.thinkingdata.analytics.TDAnalytics
import com.evlaLin.mediation.sdk.bean.ApiResult
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone
import okhttp3.FormBody
import okhttp3.Request

/**
 * 表单 POST 请求任务
 *
 * 网络请求的完整流程：
 * 1. 添加通用参数
 * 2. 以表单方式发起 POST 请求
 * 3. 从响应 Header 中提取服务器时间，校正 SDK 时钟
 * 4. 将响应体解析为 [responseType]
 *
 * 通过 [NetworkMonitor.networkState] 上报网络状态
 *
 * @see [NetworkMonitor]
 * @see [DebugFlags]
 */
class TimeSyncFormPostTask<T>(val params: MutableMap<String, String>, val url: String, val responseType: Class<T>) {
    suspend fun execute(): ApiResult<T> {
        try {
            val requestParams = RequestSigner.addCommonParams(params)
            val formBody = FormBody.Builder().apply {
                // Each entry of the map returned by addCommonParams becomes one form field.
                requestParams.forEach { (key, value) ->
                    add(key, value)
                }
            }.build()


            val request = Request.Builder()
                .url(url)
                .post(formBody)
                .build()
            // This is a blocking OkHttp call; UserLoginRequestTask runs it on Dispatchers.IO.
            val response = DebugFlags.httpClient.newCall(request).execute()

            val serverTimeHeader = response.header(StringDecoder.decode("", ""))
            // Time sync is optional: a missing header only logs an error, and a bad date is logged
            // by the inner catch without failing the request.
            if (serverTimeHeader != null) {
                try {
                    val format = SimpleDateFormat(StringDecoder.decode("", ""), Locale.US).apply {
                        timeZone = TimeZone.getTimeZone(StringDecoder.decode("", ""))
                    }
                    val date = format.parse(serverTimeHeader)
                    date?.let {
                        // Stores the server wall time together with the monotonic elapsedRealtime
                        // at receipt and sets USE_ELAPSED. With the pair, a later time can be
                        // offset from the server value: with a base of 1,000,000 ms and 5,000 ms
                        // elapsed since, the result is 1,005,000 ms.
                        DebugFlags.baseWall = it.time
                        DebugFlags.baseElapsed = SystemClock.elapsedRealtime()
                        DebugFlags.USE_ELAPSED = true
                        Sdk.Logger2.logDebug(
                            Sdk.Logger2.TAG,
                            StringDecoder.decode("", "") + date +
                                StringDecoder.decode("", "") + it.time +
                                StringDecoder.decode("", "") + System.currentTimeMillis()
                        )
                        TDAnalytics.calibrateTime(it.time)
                    }
                } catch (e: Exception) {
                    Sdk.Logger2.logError(
                        Sdk.Logger2.TAG,
                        StringDecoder.decode("", "") + e.localizedMessage
                    )
                }
            } else {
                Sdk.Logger2.logError(Sdk.Logger2.TAG, StringDecoder.decode("", ""))
            }

            // Success needs a 2xx status and a non-null body before parsing.
            return if (response.isSuccessful && response.body != null) {
                NetworkMonitor.networkState.postValue(true)
                DebugFlags.parseResult(response.body!!.string(), responseType)
            } else {
                // The failure message appends the whole response's string form.
                ApiResult.Failure(IOException(StringDecoder.decode("", "") + response))
            }
        } catch (e: Exception) {
            // Only this exact decoded message posts false; other exceptions leave networkState as
            // it was.
            if (StringDecoder.decode("", "") == e.message)
                NetworkMonitor.networkState.postValue(false)

            return ApiResult.Failure(e)
        }
    }
}
