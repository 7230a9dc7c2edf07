/*
 * Wraps an OkHttp request so that one failure re-enqueues the same request with this same
 * callback. A second failure goes to failureBlock on the Main dispatcher. For a response, the body
 * is read into memory on the OkHttp thread and the rebuilt response is passed through
 * invokeResponse to responseBlock on Main.
 */
package app.ads

import ad.callbacks.StringBuilderResolver
import app.device.AppLogger as Logger2
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Request
import okhttp3.Response
import okhttp3.ResponseBody.Companion.toResponseBody
import java.io.IOException

class RequestCallback(
    private val url: String,
    private val request: Request,
    private val failureBlock: suspend (IOException) -> Unit,
    private val responseBlock: suspend (Response) -> Unit
) : Callback {
    /**
     * Kept on this instance, which is re-enqueued, so it counts attempts across the retry.
     */
    private var retryCount = 0

    override fun onFailure(call: Call, e: IOException) {
        // 失败后重试一次
        if (retryCount < 1) {
            retryCount++
            Logger2.logDebugWithTag(
                Logger2.TAG,
                StringBuilderResolver.resolve("", "", StringBuilder().append(url))
            )
            ApiClient.httpClient.newCall(request).enqueue(this)

        } else {
            CoroutineScope(Dispatchers.Main).launch {
                failureBlock(e)
            }
        }
    }

    override fun onResponse(call: Call, response: Response) {
        // the body is read here, off the main thread; the handlers on Main read it from memory
        val body = response.body
        val read = response.newBuilder().body(body?.string()?.toResponseBody(body.contentType())).build()
        CoroutineScope(Dispatchers.Main).launch {
            invokeResponse(responseBlock, read)
        }
    }
}
