/*
 * Reports a caught login exception to the client app's listener as an unsuccessful login with no
 * data.
 */
package app.strategy

import ad.show.SdkCore

/**
 * 登录异常通知器
 *
 * 通过 [SdkCore.listener] 将登录请求抛出的异常信息回调给客户端 App
 */
class LoginExceptionNotifier(val exception: Exception) {
    fun execute() {
        // Because of the safe call, nothing is reported when no listener is set.
        SdkCore.listener?.onSdkLogin(
            false,
            null,
            StringDecoder.decode("", "") + exception.message
        )

        val tag = StringDecoder.decode("", "")
        val message = StringDecoder.decode("", "") + exception.message
    }
}
