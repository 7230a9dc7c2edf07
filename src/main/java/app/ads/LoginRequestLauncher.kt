/*
 * Sends a signed login request as a JSON POST and turns the reply into an ApiResult. requestLogin
 * moves to the IO dispatcher, signs a copy of the given params with RequestSigner, serializes them
 * with ApiClient's Moshi and puts LoginManager.userToken in a header. A response header that
 * parses as a date calibrates TDAnalytics to server time, and a parse error there is only logged.
 * Successful replies mark the network as up and go to ApiClient.parseResult, while HTTP errors and
 * thrown exceptions come back as ApiResult.Failure instead of propagating.
 */
package app.ads

import app.device.AppLogger as Logger
import app.strategy.NetworkMonitor
import cn.thinkingdata.analytics.TDAnalytics
import com.squareup.moshi.adapter
import com.evlaLin.mediation.sdk.bean.ApiResult
import com.evlaLin.mediation.sdk.bean.UserLoginApiResponse
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

class LoginRequestLauncher(private val params: Map<String, Any?>) {

    suspend fun requestLogin(): ApiResult<UserLoginApiResponse> {
        val url = StringDecoder.StringPool.decode("","")

        return withContext(Dispatchers.IO) {
            try {
                // toMutableMap builds a new map, so signing never alters the caller's params.
                val signedParams = RequestSigner.signParams(params.toMutableMap())
                val json = ApiClient.moshi.adapter<Map<String, Any?>>().toJson(signedParams)
                Logger.logDebug(StringDecoder.StringPool.decode("",""), StringDecoder.StringPool.decode("","") + json)
                val mediaType = StringDecoder.StringPool.decode("","").toMediaTypeOrNull()
                val body = json!!.toRequestBody(mediaType)
                val request = Request.Builder()
                    .url(url)
                    .header(StringDecoder.StringPool.decode("",""), StringDecoder.StringPool.decode("","") + LoginManager.userToken)
                    .post(body)
                    .build()
                // execute blocks the thread, which is why the whole body runs on Dispatchers.IO.
                val response = ApiClient.httpClient.newCall(request).execute()
                val dateHeader = response.header(StringDecoder.StringPool.decode("",""))
                if (dateHeader != null) {
                    // 用服务器时间校准埋点时间
                    try {
                        val df = SimpleDateFormat(StringDecoder.StringPool.decode("",""), Locale.US).apply {
                            timeZone = TimeZone.getTimeZone(StringDecoder.StringPool.decode("",""))
                        }
                        val serverTime = df.parse(dateHeader)
                        if (serverTime != null) {
                            val msg = StringDecoder.StringPool.decode("","") + "${serverTime}" + StringDecoder.StringPool.decode("","") + "${serverTime.time}"+ StringDecoder.StringPool.decode("","")+"${System.currentTimeMillis()}"
                            Logger.logDebug(Logger.TAG, msg)
                            TDAnalytics.calibrateTime(serverTime.time)
                        }
                    } catch (e: Exception) {
                        val msg = StringDecoder.StringPool.decode("","") + e.message
                        Logger.logError(Logger.TAG, msg)
                    }
                }
                if (response.isSuccessful) {
                    // postValue rather than setValue, because this runs off the main thread.
                    NetworkMonitor.networkState.postValue(true)
                    // string() reads the whole body into memory; if the body were null, the !!
                    // would throw and the outer catch would return Failure.
                    val responseBody = response.body!!.string()
                    return@withContext ApiClient.parseResult(responseBody, UserLoginApiResponse::class.java)
                } else {
                    // A non-2xx status gives a failure whose text carries the status code and HTTP
                    // message.
                    return@withContext ApiResult.Failure(IOException(StringDecoder.StringPool.decode("","") + "${response.code}" + StringDecoder.StringPool.decode("","") + "${response.message}"))
                }
            } catch (e: Exception) {
                // The network state goes false only when the exception message equals this one
                // text; other exceptions leave it unchanged.
                if (StringDecoder.StringPool.decode("","") == e.message) NetworkMonitor.networkState.postValue(false)

                return@withContext ApiResult.Failure(e)
            }
        }
    }
}
