/*
 * Parses an unacknowledged-order reply with Gson and hands it to ApiClient with its status code.
 * Malformed bodies and non-2xx statuses are reported through postToMainThread.
 */
package app.ads

import ad.callbacks.StringWithSuffix
import app.device.AppLogger as Logger2
import strings.StringDecoder
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.evlaLin.mediation.sdk.bean.UnAckOrderResponse
import okhttp3.Response

suspend fun parseResponse(response: Response) {
    if (response.isSuccessful) {
        val responseData = response.body!!.string()
        Logger2.logDebugWithTag(
            Logger2.TAG,
            StringWithSuffix.build("", "", StringBuilder(), responseData)
        )
        try {
            val orderResponse =
                Gson().fromJson(responseData, UnAckOrderResponse::class.java)
            // A null result from Gson, such as for an empty body, is sent down the same -1 path as
            // malformed JSON.
            ApiClient.handleUnAckOrderResponse(orderResponse ?: throw JsonSyntaxException(responseData), response.code)
        } catch (e: JsonSyntaxException) {
            ApiClient.postToMainThread(-1, StringDecoder.decode("", ""))
        }
    } else {
        ApiClient.postToMainThread(response.code,
            StringDecoder.decode("", "") + response.code)
    }
}
