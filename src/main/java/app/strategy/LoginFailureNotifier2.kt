/*
 * Tells the SDK listener, if one is set, that login failed, passing no user data and the
 * response's message.
 */
package app.strategy

import ad.show.SdkCore
import com.evlaLin.mediation.sdk.bean.UserLoginApiResponse

object LoginFailureNotifier2 {
    suspend fun notifyFailure(result: UserLoginApiResponse) {
        val listener = SdkCore.listener
        listener?.onSdkLogin(false, null, result.message)
    }
}
