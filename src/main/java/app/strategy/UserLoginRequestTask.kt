/*
 * Submits the login parameters as a form POST on the IO dispatcher and parses the reply as
 * UserLoginApiResponse.
 */
package app.strategy

import com.evlaLin.mediation.sdk.bean.ApiResult
import com.evlaLin.mediation.sdk.bean.UserLoginApiResponse
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 用户登录请求任务
 *
 * 在 IO 线程中以表单 POST 方式提交登录参数，响应解析为 [UserLoginApiResponse]
 *
 * @see [TimeSyncFormPostTask]
 */
class UserLoginRequestTask(val params: Map<String, String>) {
    suspend fun execute(): ApiResult {
        val url = StringDecoder.decode("", "")
        // withContext moves the blocking OkHttp call off the caller's thread and suspends until
        // the task returns its ApiResult.
        return withContext(Dispatchers.IO) {
            TimeSyncFormPostTask(params, url, UserLoginApiResponse::class.java).execute()
        }
    }
}
