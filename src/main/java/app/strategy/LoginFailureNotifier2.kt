package app.strategy

import ad.show.SDKCore
import com.evlaLin.mediation.sdk.bean.UserLoginApiResponse

object LoginFailureNotifier2 {
    suspend fun notifyFailure(result: UserLoginApiResponse) {
        val listener = SDKCore.sdkListener
        listener?.onSdkLogin(false, null, result.message)
    }
}
