/*
 * Uploads a push token to the server only when it differs from the token already saved in
 * MmkvStorage. It needs an app id and a saved session, then sends all three as parameters through
 * FcmTokenFetcher. Only a Success whose response code is 200 saves the token, so any failure keeps
 * the old value and a later call retries. The LoginGate flag is cleared in finally on every path,
 * including the early returns.
 */
package auth.session

import app.ads.AppIdProvider
import app.ads.LoginManager
import app.device.AppLogger
import app.device.MmkvStorage
import com.evlaLin.mediation.sdk.bean.ApiResult
import strings.StringDecoder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class SessionLogin(
    private val token: String
) {

    suspend fun login() {
        try {
            // The value compared here is the token saved after the last successful upload, so an
            // unchanged token returns before any network call.
            if (token == MmkvStorage.getString(
                    StringDecoder.decode("", ""),
                    ""
                )
            ) {
                AppLogger.logDebugWithTag(
                    AppLogger.tag,
                    StringDecoder.decode("", "")
                )
                return
            }

            val appId = AppIdProvider.getAppId()
            // A null or blank app id stops here, and the finally block still releases the gate.
            if (appId.isNullOrBlank()) {
                AppLogger.logErrorWithTag(
                    AppLogger.tag,
                    StringDecoder.decode("", "")
                )
                return
            }

            val session = LoginManager.getSavedSession()
            if (session.isBlank()) {
                AppLogger.logDebugWithTag(
                    AppLogger.tag,
                    StringDecoder.decode("", "")
                )
                return
            }

            val params = mutableMapOf(
                StringDecoder.decode("", "") to appId,
                StringDecoder.decode("", "") to session,
                StringDecoder.decode("", "") to token
            )

            // fetch already switches to IO itself, so this outer withContext only nests the same
            // dispatcher.
            when (val res = withContext(Dispatchers.IO) { FcmTokenFetcher(params).fetch() }) {
                is ApiResult.Success -> {
                    // A Success result can still carry a non-200 code from the server, and only a
                    // code of 200 saves the token.
                    if (res.data.code == 200) {
                        AppLogger.logDebugWithTag(
                            AppLogger.tag,
                            StringDecoder.decode("", "")
                        )
                        MmkvStorage.putString(
                            StringDecoder.decode("", ""),
                            token
                        )
                    } else {
                        AppLogger.logDebugWithTag(
                            AppLogger.tag,
                            StringDecoder.decode("", "") + res.data.code
                        )
                        AppLogger.logErrorWithTag(StringDecoder.decode("", ""), StringDecoder.decode("", "") + res.data.message)
                    }
                }

                is ApiResult.Failure -> {
                    AppLogger.logErrorWithTag(
                        AppLogger.tag,
                        StringDecoder.decode("", "") + res.exception.message
                    )
                    AppLogger.logErrorWithTag(StringDecoder.decode("", ""), 
                            StringDecoder.decode("", "") + res.exception.message
                        )
                }
            }
        } catch (e: Exception) {
            // Any exception thrown above, for example by storage or the fetch, is logged here and
            // not rethrown to the launching coroutine.
            AppLogger.logErrorWithTag(
                AppLogger.tag,
                StringDecoder.decode("", "") + e.message
            )
            AppLogger.logErrorWithTag(StringDecoder.decode("", ""), StringDecoder.decode("", "") + e.message)
        } finally {
            LoginGate.running.set(false)
        }
    }
}
