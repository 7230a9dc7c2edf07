/*
 * OkHttp interceptor that logs the method and URL before sending, then the status code and
 * message, and returns the response unchanged.
 */
package app.strategy

import okhttp3.Interceptor
import okhttp3.Response

/**
 * 日志拦截器
 *
 * 记录网络请求的：
 * - HTTP 方法和完整 URL
 * - 响应状态码和状态文本
 *
 * 便于排查网络请求异常，通过 [Sdk.Logger2] 输出
 */
class RequestLogInterceptor() : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        Sdk.Logger2.logDebug(Sdk.Logger2.TAG, StringDecoder.decode("", "") + "${request.method} ${request.url}")
        // proceed runs the rest of the chain; if it throws, the exception propagates and no
        // response line is logged.
        val response = chain.proceed(request)
        Sdk.Logger2.logDebug(Sdk.Logger2.TAG, StringDecoder.decode("", "") + "${response.code} ${response.message}")
        return response
    }
}
