/*
 * Reports a failed login result to the client app's listener as unsuccessful, with no result data.
 */
package app.strategy

import ad.show.SdkCore
import com.evlaLin.mediation.sdk.bean.ApiResult

/**
 * 登录失败通知器
 *
 * 通过 [SdkCore.listener] 将登录失败结果回调给客户端 App
 */
class LoginFailureNotifier(val failure: ApiResult.Failure) {
    fun execute() {
        // The listener receives fixed decoded text, not the message of the failure's exception.
        SdkCore.listener?.onSdkLogin(
            false,
            null,
            StringDecoder.decode("", "")
        )

        val tag = StringDecoder.decode("", "")
        val message = StringDecoder.decode("", "") + failure.exception.message
    }
}
