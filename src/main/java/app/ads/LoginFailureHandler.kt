/*
 * Reports a failed login to the SDK listener, then records a Google Play login failure state with
 * the exception message when a token is present.
 */
package app.ads

import ad.show.SdkCore
import com.evlaLin.mediation.sdk.bean.ApiResult
import com.evlaLin.mediation.sdk.enums.LoginState

internal suspend fun ApiClient.handleLoginFailure(
    failure: ApiResult.Failure,
    token: String,
) {
    // The safe call skips the notification when no listener is set.
    SdkCore.listener?.onSdkLogin(
        false,
        null,
        StringPool["", ""],
    )
    if (token.isNotBlank()) {
        LoginManager.reportLoginState(
            LoginState.LOGIN_GP_FAIL,
            failure.exception.message
        )
    }
}
