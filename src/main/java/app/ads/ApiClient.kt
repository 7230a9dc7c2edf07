package app.ads

import android.os.SystemClock
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import com.evlaLin.mediation.sdk.bean.ApiResult
import java.io.IOException
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient

/**
 * OkHttp + Moshi
 */
object ApiClient {
    val moshi: Moshi = Moshi.Builder()
        .add(KotlinJsonAdapterFactory())
        .build()

    val httpClient: OkHttpClient = OkHttpClient.Builder()
        .connectTimeout(30, TimeUnit.SECONDS)
        .readTimeout(30, TimeUnit.SECONDS)
        .writeTimeout(30, TimeUnit.SECONDS)
        .addInterceptor(LoggingInterceptor())
        .retryOnConnectionFailure(true)
        .build()

    /**
     * 当前时间（毫秒）
     *
     * - timeSynced 为 true 时，使用 baseWallTime + 单调时钟偏移量 计算
     * - 否则使用系统时间
     */
    @Volatile var timeSynced: Boolean = false
    @Volatile var baseWallTime: Long = System.currentTimeMillis()
    @Volatile var baseElapsedTime: Long = SystemClock.elapsedRealtime()

    fun getServerTime(): Long {
        return if (timeSynced) {
            AppLogger.logDebugWithTag(AppLogger.tag, sd("", ""))
            val elapsed = SystemClock.elapsedRealtime() - baseElapsedTime
            baseWallTime + elapsed
        } else {
            AppLogger.logDebugWithTag(AppLogger.tag, sd("", ""))
            System.currentTimeMillis()
        }
    }

    /**
     * 解析 JSON 响应体
     */
    fun <T> parseResult(json: String, clazz: Class<T>): ApiResult<T> {
        val adapter: JsonAdapter<T> = moshi.adapter(clazz)
        return try {
            val result = adapter.fromJson(json)
            if (result != null) {
                ApiResult.Success(result)
            } else {
                ApiResult.Failure(IOException(sd("", "")))
            }
        } catch (e: Exception) {
            ApiResult.Failure(e)
        }
    }
}
