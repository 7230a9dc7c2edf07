package app.ads

import ad.show.SdkCore
import strings.StringDecoder
import com.evlaLin.mediation.sdk.enums.LoginState

/**
 * Reports a device login conflict to the listener when a conflicting id is present.
 */
internal class LoginTipsCoroutine(private val conflictUserId: String) {

    suspend fun run() {
        if (conflictUserId.isNotBlank()) {
            SdkCore.dismissLoadingDialog()

            SdkCore.listener?.onGpLoginCallBack(
                LoginState.LOGIN_DEVICE_CONFLICT,
                StringDecoder.decode(
                    "",
                    ""
                )
            )
        }
    }
}
