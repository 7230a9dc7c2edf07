/*
 * Gives the whole process a clock that returns wall time either directly or as a fixed
 * wall/elapsed pair plus elapsed time since then. It also holds one shared Moshi instance with
 * Kotlin reflection support, one shared OkHttp client, and a generic JSON parser that uses that
 * Moshi instance and returns an ApiResult.
 */
package app.strategy

import android.os.SystemClock
import app.device.AppLogger
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import com.evlaLin.mediation.sdk.bean.ApiResult
import java.io.IOException
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient

@Suppress("NOTHING_TO_INLINE", "EXTENSION_SHADOWED_BY_MEMBER")
object DebugFlags {

    @Volatile
    var USE_ELAPSED: Boolean = false

    @Volatile
    var baseWall: Long = System.currentTimeMillis()
    @Volatile
    var baseElapsed: Long = SystemClock.elapsedRealtime()

    /**
     * In elapsed mode the result keeps moving forward even if the user changes the device clock.
     * For example, baseWall 1000000, baseElapsed 500 and a current elapsedRealtime of 2500 give
     * 1002000.
     */
    fun now(): Long {
        return if (USE_ELAPSED) {
            AppLogger.logDebug(AppLogger.TAG, StringDecoder.decode("", ""))
            baseWall + (SystemClock.elapsedRealtime() - baseElapsed)
        } else {
            AppLogger.logDebug(AppLogger.TAG, StringDecoder.decode("", ""))
            System.currentTimeMillis()
        }
    }

    val moshi: Moshi = Moshi.Builder()
        .add(KotlinJsonAdapterFactory())
        .build()

    /**
     * Connect, read and write each time out after 30 seconds, and every request passes through
     * RequestLogInterceptor.
     */
    val httpClient: OkHttpClient = OkHttpClient.Builder()
        .connectTimeout(30, TimeUnit.SECONDS)
        .readTimeout(30, TimeUnit.SECONDS)
        .writeTimeout(30, TimeUnit.SECONDS)
        .addInterceptor(RequestLogInterceptor())
        .retryOnConnectionFailure(true)
        .build()

    /**
     * Looking up the adapter happens outside the try block. Only decoding is wrapped: a null
     * decode result, such as the JSON literal null, becomes Failure with an IOException. Any
     * exception thrown while decoding, such as malformed input, becomes Failure with that
     * exception.
     */
    fun <T> parseResult(json: String, clazz: Class<T>): ApiResult<T> {
        val adapter: JsonAdapter<T> = moshi.adapter(clazz)
        return try {
            val result = adapter.fromJson(json)
            if (result != null) {
                ApiResult.Success(result)
            } else {
                ApiResult.Failure(IOException(StringDecoder.decode("", "")))
            }
        } catch (e: Exception) {
            ApiResult.Failure(e)
        }
    }
}
