/*
 * Logs in with the Android id, hashed device ids and any current session uuid, and tries up to
 * three times, waiting longer between tries. On success it stores the returned uuid and
 * registration time, starts the session with them, tells SdkHolder's listener on the main thread
 * and reports an event. If the last attempt fails, it passes the failure to callback on the main
 * thread and starts a session with a stored uuid, if one exists.
 */
package app.strategy

import ad.show.SdkHolder
import app.util.AppLogger
import app.util.DateFormats
import app.util.DeviceInfo
import app.util.KeyValueStore
import com.evlaLin.mediation.sdk.bean.ApiResult
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

@Suppress("NOTHING_TO_INLINE", "EXTENSION_SHADOWED_BY_MEMBER")
class SdkCallbacks {
    suspend fun run() {
        val tag = AppLogger.TAG
        val maxAttempts = 3
        var attempt = 0
        var ok = false
        // The loop stops at the first success or after three attempts. A blank Android id returns
        // at once, with no retry and no callback.
        while (attempt < maxAttempts && !ok) {
            attempt += 1
            try {
                val androidId = AppInfoHelper.getAndroidId()
                if (androidId.isNullOrBlank()) {
                    AppLogger.logError(tag, StringDecoder.decode("", ""))
                    return
                }
                val params = mutableMapOf(
                    StringDecoder.decode("", "") to androidId,
                    StringDecoder.decode("", "") to HashHelper.hash(DeviceInfo.getPrimaryId() ?: ""),
                    StringDecoder.decode("", "") to HashHelper.hash(DeviceInfo.getSecondaryId() ?: ""),
                    StringDecoder.decode("", "") to (SessionStarter.currentUuid() ?: "")
                )
                // The request runs on the IO dispatcher and gives back either Success, holding a
                // response with code, message and data, or Failure, holding an exception.
                val result = withContext(Dispatchers.IO) {
                    UserLoginRequestTask(params)
                }
                when (result) {
                    is ApiResult.Success -> {
                        val resp = result.data
                        val data = resp.data
                        // Only code 200 with non-null data counts as a login. Any other code, or
                        // missing data, is retried like a failed request.
                        if (resp.code == 200 && data != null) {
                            val uuid = data.uuid
                            val ts = data.reg_ts
                            KeyValueStore.putString(StringDecoder.decode("", ""), uuid)
                            KeyValueStore.putLong(StringDecoder.decode("", ""), ts)
                            val info = StringDecoder.decode("", "") + data + StringDecoder.decode("", "") +
                                DateFormats.formatEpochSeconds(ts) + StringDecoder.decode("", "")
                            // The stored registration time is in epoch seconds and defaults to
                            // now, which gives zero days. For example, reg 1000000 and now 1259200
                            // differ by 259200, which is 3 days.
                            val reg = KeyValueStore.getLong(StringDecoder.decode("", ""), System.currentTimeMillis() / 1000)
                            val now = System.currentTimeMillis() / 1000
                            val regDay = DateFormats.truncateToSecond(reg)
                            // whole days since registration, never negative
                            val coldDays = ((DateFormats.truncateToSecond(now) - regDay) / 86400).toInt().coerceAtLeast(0)
                            AppLogger.logDebug(tag, info + coldDays)
                            SessionStarter.start(uuid)
                            // A new main-thread scope that is not tied to this coroutine is
                            // launched, so run() goes on without waiting for the listener.
                            CoroutineScope(Dispatchers.Main).launch {
                                SdkHolder.listener?.onSdkLogin(true, resp.data, null)
                            }
                            SessionStarter.reportEvent()
                            ok = true
                        } else {
                            AppLogger.logError(tag, StringDecoder.decode("", "") + resp.message)
                            if (attempt < maxAttempts) {
                                AppLogger.logDebug(tag, StringDecoder.decode("", "") + attempt + StringDecoder.decode("", ""))
                                // The wait grows linearly: 1 s after the first attempt and 2 s
                                // after the second. There is no wait after the third attempt.
                                delay((attempt * 1000).toLong())
                            } else {
                                // last attempt: fall back to the cached uuid
                                val cached = KeyValueStore.getString(StringDecoder.decode("", ""), "")
                                if (!cached.isNullOrEmpty()) SessionStarter.start(cached)
                                // On the last attempt the whole response, not an exception, goes
                                // to callback.
                                CoroutineScope(Dispatchers.Main).launch { callback(resp) }
                            }
                        }
                    }
                    is ApiResult.Failure -> {
                        AppLogger.logError(tag, StringDecoder.decode("", "") + result.exception.message)
                        if (attempt < maxAttempts) {
                            AppLogger.logDebug(tag, StringDecoder.decode("", "") + attempt + StringDecoder.decode("", ""))
                            delay((attempt * 1000).toLong())
                        } else {
                            CoroutineScope(Dispatchers.Main).launch { callback(result) }
                            val cached = KeyValueStore.getString(StringDecoder.decode("", ""), "")
                            if (!cached.isNullOrEmpty()) SessionStarter.start(cached)
                        }
                    }
                }
            } catch (e: Exception) {
                // Exceptions from building the parameters, hashing or the request itself follow
                // the same retry and fallback path as an unsuccessful result.
                AppLogger.logError(tag, StringDecoder.decode("", "") + e.message)
                if (attempt < maxAttempts) {
                    AppLogger.logDebug(tag, StringDecoder.decode("", "") + attempt + StringDecoder.decode("", ""))
                    delay((attempt * 1000).toLong())
                } else {
                    CoroutineScope(Dispatchers.Main).launch { callback(e) }
                    val cached = KeyValueStore.getString(StringDecoder.decode("", ""), "")
                    if (!cached.isNullOrEmpty()) SessionStarter.start(cached)
                }
            }
        }
        // This is reached only after every attempt has failed. A blank Android id returns earlier
        // and skips this log.
        if (!ok) {
            AppLogger.logError(tag, StringDecoder.decode("", "") + maxAttempts + StringDecoder.decode("", ""))
        }
    }
}
