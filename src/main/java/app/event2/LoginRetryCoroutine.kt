/*
 * Requests the SDK's init configuration for the current app id, at most twice, and acts on the
 * returned code. The POST runs on Dispatchers.IO. A success code marks EventUploader ready, stores
 * its report config, and starts a flush of pending events in AppScope under sendMutex without
 * waiting for it. An expired-auth code hands off to LoginManager.restoreSession and stops, while
 * an async-login code shows the login tips screen and reports that state before the next attempt.
 */
package app.event2

import ad.callbacks.AppHolder
import android.app.Activity
import app.ads.AppIdProvider
import app.ads.JsonPostRequest
import app.ads.LoginManager
import app.device.AppLogger
import app.util.StringDecoder
import com.evlaLin.mediation.dialog.LoginTipsActivity
import com.evlaLin.mediation.sdk.bean.ApiResult
import com.evlaLin.mediation.sdk.bean.EventInitVo
import com.evlaLin.mediation.sdk.enums.AuthStatus
import com.evlaLin.mediation.sdk.enums.LoginState
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import scope.AppScope
import ui.LoginTipsLauncher
import ui.LoginTipsType

internal class LoginRetryCoroutine {
	suspend fun retryLogin() {
		for (attempt in 0..1) { // 最多重试 2 次，如果失败稍作等待
			try {
				AppIdProvider.javaClass
				val appId: String? = AppIdProvider.getAppId()
				// A missing or blank app id ends the method at once, with no retry and no delay.
				if (appId.isNullOrBlank()) {
					AppLogger.logErrorWithTag(
						StringDecoder.decode("", ""),
						StringDecoder.decode("", "")
					)
					return
				}

				val params: MutableMap<String, Any?> = mutableMapOf(StringDecoder.decode("", "") to appId)

				val result: ApiResult<EventInitVo> = withContext(
					Dispatchers.IO,
					JsonPostRequest(
						params,
						StringDecoder.decode("", ""),
						EventInitVo::class.java,
						null
					)
				)

				when (result) {
					is ApiResult.Success -> {
						val resp = result.data
						val code = resp.getCode()

						// Any code other than the three handled below falls through to the delay
						// and the next attempt.
						if (code == AuthStatus.SUCCESS.code) {
							EventUploader.INSTANCE.sdkReady = true
							EventUploader.INSTANCE.config = resp.getData()?.getReportConfig()
							AppLogger.logDebugWithTag(
								StringDecoder.decode("", ""),
								StringDecoder.decode("", "") + resp
							)
							// 登录成功，在独立协程中发送
							AppScope.scope.launch {
								// Holding sendMutex keeps this flush from overlapping one started
								// by the periodic check, and failures are only logged.
								EventUploader.INSTANCE.sendMutex.withLock {
									try {
										EventUploader.INSTANCE.flushPendingEvents()
									} catch (e: Exception) {
										AppLogger.logErrorWithTag(
											StringDecoder.decode("", ""),
											StringDecoder.decode("", "")
										)
									}
								}
							}
							return
						} else if (code == AuthStatus.AUTH_EXPIRED.code) {
							AppLogger.logErrorWithTag(
								StringDecoder.decode("", ""),
								StringDecoder.decode("", "")
							)
							LoginManager.restoreSession()
							return
						} else if (code == AuthStatus.ASYNC_LOGIN.code) {
							AppLogger.logErrorWithTag(
								StringDecoder.decode("", ""),
								StringDecoder.decode("", "")
							)
							val activity = AppHolder.currentActivity.get()
							if (activity != null) {
								// UI work is posted to the main thread; with no current activity
								// only the login state is reported.
								activity.runOnUiThread({ showLoginTips(activity) })
							}
							LoginManager.reportLoginState(
								LoginState.LOGIN_ASYNC,
								StringDecoder.decode("", "")
							)
						}
					}

					is ApiResult.Failure -> AppLogger.logErrorWithTag(
						StringDecoder.decode("", ""),
						StringDecoder.decode("", "") + result.exception.message
					)
				}
			} catch (e: Exception) {
				AppLogger.logErrorWithTag(
					StringDecoder.decode("", ""),
					StringDecoder.decode("", "") + e.message
				)
			}
			// Waits 1000 ms after the first attempt and 2000 ms after the second, including after
			// the last one, before the final log.
			delay(((attempt + 1) * 1000).toLong())
		}
		// Reached only when neither attempt returned early; the message embeds the attempt count
		// 2.
		AppLogger.logErrorWithTag(
			StringDecoder.decode("", ""),
			StringBuilder().append(StringDecoder.decode("", "")).append(2).append(StringDecoder.decode("", "")).toString()
		)
	}

	companion object {
		// 显示登录提示
		private fun showLoginTips(activity: Activity) {
			LoginTipsActivity.Companion
			LoginTipsLauncher.show(activity, LoginTipsType.DEFAULT)
		}
	}
}
