/*
 * Logs each request's method and URL, lets the rest of the chain run, then logs the response
 * status code and message before returning the response unchanged.
 */
package app.ads

import app.device.AppLogger
import strings.StringDecoder
import okhttp3.Interceptor
import okhttp3.Response

class LoggingInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val req = chain.request()

        AppLogger.logDebugWithTag(
            AppLogger.tag, StringDecoder.decode(
                "",
                ""
            ) + req.method + " " + req.url
        )

        // If proceed throws, the exception propagates and no response line is logged.
        val resp = chain.proceed(req)

        AppLogger.logDebugWithTag(
            AppLogger.tag,
            StringDecoder.decode("", "") + resp.code + " " + resp.message
        )

        return resp
    }
}
