/*
 * Marks the login state as GP success, closes the loading dialog and tells SdkCore.listener, if
 * set, with that state.
 */
package app.ads

import ad.show.SdkCore
import com.evlaLin.mediation.sdk.enums.LoginState

/**
 * GpLoginTask.kt
 * 功能说明：GP 登录成功处理任务
 */
suspend fun runGpLoginTask() {
    AppLogger.logDebugWithTag(AppLogger.tag, sd("", ""))

    LoginManager.loginState = LoginState.LOGIN_GP_SUC

    SdkCore.dismissLoadingDialog()
    SdkCore.listener?.onGpLoginCallBack(LoginState.LOGIN_GP_SUC, sd("", ""))
}
