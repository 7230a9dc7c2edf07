/*
 * Sends the given parameter map to the server through ApiClient.syncServerTime on the IO
 * dispatcher and returns the typed ApiResult wrapping an FcmTokenResponse.
 */
package auth.session

import app.ads.ApiClient
import app.ads.syncServerTime
import com.evlaLin.mediation.sdk.bean.ApiResult
import com.evlaLin.mediation.sdk.bean.FcmTokenResponse
import strings.StringDecoder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class FcmTokenFetcher(
    private val params: Map<String, String>
) {
    suspend fun fetch(): ApiResult<FcmTokenResponse> =
        withContext(Dispatchers.IO) {
            ApiClient.syncServerTime(params, StringDecoder.decode("", ""), FcmTokenResponse::class.java)
        }
}
