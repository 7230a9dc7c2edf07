/*
 * Posts the caller's parameter map as a form to a remote endpoint on the IO dispatcher and returns
 * the result typed as FcmTokenResponse.
 */
package app.ads.start

import strings.StringDecoder
import app.strategy.TimeSyncFormPostTask
import com.evlaLin.mediation.sdk.bean.ApiResult
import com.evlaLin.mediation.sdk.bean.FcmTokenResponse
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 令牌请求 Action：在 IO 线程向后端接口发送参数，返回 FcmTokenResponse 结果。
 * 参数原样传递，不做处理与校验。
 */
class FetchTokenAction(
    private val params: MutableMap<String, String>
){
    suspend fun execute(): ApiResult<FcmTokenResponse> {
        val url = StringDecoder.decode("", "")
        // The request runs on Dispatchers.IO, so execute can be called from the main thread, and
        // the map is sent as given.
        return withContext(Dispatchers.IO) {
            TimeSyncFormPostTask(
                params,
                url,
                FcmTokenResponse::class.java
            ).execute()
        }
    }
}
