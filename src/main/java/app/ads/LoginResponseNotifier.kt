/*
 * Passes a login API response's message to the SDK listener, if one is set, reporting a failed
 * login with no data.
 */
package app.ads

import ad.show.SdkCore
import com.evlaLin.mediation.sdk.bean.UserLoginApiResponse

class LoginResponseNotifier(private val response: UserLoginApiResponse) {

    fun notifyLoginResponse() {
        val cb = SdkCore.listener
        cb?.onSdkLogin(
            false,
            null,
            response.message
        )

        val message = StringDecoder.StringPool.decode("","")
        val code = response.code
    }
}
