package auth.session

import app.ads.ApiClient
import app.ads.ServerTimeSyncTask
import com.evlaLin.mediation.sdk.bean.ApiResult
import com.evlaLin.mediation.sdk.bean.FcmTokenResponse
import strings.StringDecoder
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class FcmTokenFetcher(
    private val params: Map<String, String>
) {
    @Suppress("UNCHECKED_CAST")
    suspend fun fetch(): ApiResult<FcmTokenResponse> =
        ApiClient.timeSynced.let {
            // The request task is itself the coroutine block run on the IO dispatcher.
            withContext(
                Dispatchers.IO,
                ServerTimeSyncTask(
                    params,
                    StringDecoder.decode("", ""),
                    FcmTokenResponse::class.java,
                    null
                ) as suspend CoroutineScope.() -> ApiResult<FcmTokenResponse>
            )
        }
}
