/*
 * Posts signed form parameters to a URL and uses a response header, parsed as a date, to calibrate
 * the client clock. The request carries the caller's parameters plus common ones from
 * RequestSigner and is sent synchronously on httpClient. A header that parses sets baseWallTime,
 * baseElapsedTime and timeSynced and calibrates TDAnalytics. A successful status marks the network
 * as up and parses the body into bodyClass; any other status or thrown exception returns
 * ApiResult.Failure.
 */
package app.ads

import app.strategy.NetworkMonitor
import android.os.SystemClock
import app.device.AppLogger
import cn.thinkingdata.analytics.TDAnalytics
import com.evlaLin.mediation.sdk.bean.ApiResult
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone
import okhttp3.FormBody
import okhttp3.Request

suspend fun <T> ApiClient.syncServerTime(
    params: Map<String, String>,
    url: String,
    bodyClass: Class<T>,
): ApiResult<T> {
    return try {
        // The map is copied so addCommonParams can add entries without changing the caller's map.
        val final = RequestSigner.addCommonParams(params.toMutableMap())

        val formBody = FormBody.Builder().apply {
            final.forEach { (key, value) -> add(key, value) }
        }.build()

        val request = Request.Builder()
            .url(url)
            .post(formBody)
            .build()

        val call = httpClient.newCall(request)
        val response = call.execute()

        // 同步系统时间
        val dateHeader = response.header(StringPool["", ""])
        if (dateHeader != null) {
            try {
                val sdf = SimpleDateFormat(
                    StringPool["", ""],
                    Locale.US
                ).apply {
                    timeZone = TimeZone.getTimeZone(StringPool["", ""])
                }
                val date = sdf.parse(dateHeader)
                if (date != null) {
                    // Pairs the server wall time with the elapsed-realtime reading taken at the
                    // same moment.
                    baseWallTime = date.time
                    baseElapsedTime = SystemClock.elapsedRealtime()
                    timeSynced = true
                    AppLogger.logDebugWithTag(
                        AppLogger.tag, StringPool[
                            "", ""] + date +
                                StringPool["", ""] + date.time +
                                StringPool["", ""] + System.currentTimeMillis()
                    )
                    TDAnalytics.calibrateTime(date.time)
                }
            } catch (e: Exception) {
                // A header that fails to parse is only logged, and the request result is still
                // returned.
                AppLogger.logErrorWithTag(
                    AppLogger.tag,
                    StringPool["", ""] + e.localizedMessage
                )
            }
        } else {
            AppLogger.logErrorWithTag(
                AppLogger.tag,
                StringPool["", ""]
            )
        }

        if (response.isSuccessful) {
            NetworkMonitor.networkState.postValue(true)
            parseResult(
                response.body!!.string(),
                bodyClass
            )
        } else {
            ApiResult.Failure(IOException(StringPool["", ""] + response))
        }
    } catch (e: Exception) {
        // Only an exception whose message matches this pooled string marks the network as down;
        // other failures leave the network state unchanged.
        if (StringPool["", ""] == e.message) {
            NetworkMonitor.networkState.postValue(false)
        }
        ApiResult.Failure(e)
    }
}
