package app.ads

import ad.show.SdkCore
import com.evlaLin.mediation.sdk.bean.LoginResponse

/**
 * Push LoginResponse into the hosting app.
 */
internal class UserSyncCoroutine(private val response: LoginResponse) {

    suspend fun run() {
        SdkCore.listener?.onSdkLogin(true, response, null)
    }
}
