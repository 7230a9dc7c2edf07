/*
 * Runs one login attempt cycle: it gets a device token, builds a parameter map and sends it
 * through LoginRequestLauncher on the IO dispatcher, making up to three tries. handleResult turns
 * the server's status code into saved preferences, session setup and user binding, or into a
 * conflict dialog or a migration screen. run keeps going only while handleResult returns false or
 * an exception is caught. bindUser is the shared end point for success and final failure: it feeds
 * the user id to Firebase and event upload, and it starts UserBindTask once, guarded by the
 * UserSync.started flag.
 */
package app.ads

import strings.StringDecoder.Builder as MessageBuilder
import strings.StringDecoder as MessageFinisher
import ad.show.SdkCore
import android.app.Activity
import android.content.Intent
import android.os.Build
import android.text.TextUtils
import com.safedk.android.utils.Logger
import com.evlaLin.mediation.dialog.DataMigrationActivity
import com.evlaLin.mediation.dialog.LoginTipsActivity
import com.evlaLin.mediation.sdk.bean.ApiResult
import com.evlaLin.mediation.sdk.bean.UserLoginApiResponse
import com.evlaLin.mediation.sdk.enums.AuthStatus
import com.evlaLin.mediation.sdk.enums.LoginState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONException
import org.json.JSONObject
import strings.StringDecoder as StringPool
import ui.LoginTipsType
import app.event.EventReporter
import kotlinx.coroutines.sync.withLock
import app.util.ThinkingTracker
import app.device.AppLogger
import app.util.DeviceIdentity
import app.device.MmkvStorage as Prefs
import app.device.TimeFormatter
import com.google.firebase.Firebase
import com.google.firebase.analytics.analytics

/**
 * Background login flow: fetches a token, sends the login request and handles
 * the server's answer, retrying on failures.
 */
class LoginFlowLambda(private val loginId: String) {

    /**
     * Upper bound on tries, shared by run and handleResult; both compare attempt against it to
     * decide whether to wait or give up.
     */
    private val maxRetries: Int = 3

    /**
     * Stops early without the final failure log when no token is available; otherwise it ends
     * after a true result or after the third try.
     */
    suspend fun run() {
        var attempt = 0
        var succeeded = false
        while (attempt < maxRetries && !succeeded) {
            attempt++
            try {
                // Token required for the login request
                val receivedToken = DeviceIdentity.getDeviceToken()
                // A missing token returns from run at once, with no retry and no log at the end of
                // the loop.
                if (receivedToken.isNullOrBlank()) {
                    AppLogger.logError(AppLogger.TAG, StringPool.decode("", ""))
                    return
                }

                // Build payload
                val payload = buildParams(receivedToken)

                // Fire API request on IO dispatcher
                val apiResponse = withContext(Dispatchers.IO) {
                    // The request runs inside withContext(Dispatchers.IO), so run suspends until
                    // the response comes back; a thrown exception lands in the catch below and
                    // uses up this attempt.
                    val okHttpCall = LoginRequestLauncher(payload)
                    okHttpCall.requestLogin()
                }

                // handleResult may already have waited before it returns false, so the loop goes
                // straight on to the next try.
                succeeded = handleResult(apiResponse, attempt)
            } catch (e: Exception) {
                AppLogger.logError(AppLogger.TAG, StringPool.decode("", "") + e.message)
                // The backoff grows with the attempt number: after try 1 it waits 1000 ms, after
                // try 2 it waits 2000 ms, and after try 3 it does not wait but reports the
                // failure.
                if (attempt < maxRetries) {
                    AppLogger.logDebug(
                        AppLogger.TAG,
                        MessageBuilder.appendNumber("", "", StringBuilder(), attempt)
                            .append(StringPool.decode("", "")).toString()
                    )
                    delay(attempt * 1000L)
                } else {
                    // The failure notice runs on the Main dispatcher in a new scope, so run does
                    // not wait for it.
                    CoroutineScope(Dispatchers.Main).launch {
                        LoginExceptionReporter(e).notifyLoginFailed()
                    }
                    if (!loginId.isBlank()) {
                        LoginManager.reportLoginState(LoginState.LOGIN_GP_FAIL, e.message)
                    }
                    // Even after a failed login, a uuid saved earlier still gets bound, so
                    // tracking keeps a user id.
                    val savedUuid = LoginManager.getSavedUuid()
                    if (!TextUtils.isEmpty(savedUuid)) {
                        bindUser(savedUuid)
                    }
                }
            }
        }
        // Reached when every try returned false or threw; the early token return skips this.
        if (!succeeded) {
            AppLogger.logError(
                AppLogger.TAG,
                MessageFinisher.finish(
                    "", "",
                    MessageBuilder.appendNumber("", "", StringBuilder(), maxRetries)
                )
            )
        }
    }

    // Build request params for login API
    private fun buildParams(accessToken: String): Map<String, Any?> {
        // Values have mixed types (String, Long, Boolean), so the map is typed Any?; the saved
        // session falls back to an empty string when none is stored.
        val params = mutableMapOf<String, Any?>(
            StringPool.decode("", "") to accessToken,
            StringPool.decode("", "") to RequestSigner.getVersionName(SdkCore.requireApplication()),
            StringPool.decode("", "") to SdkCore.requireApplication()
                .getString(com.evlaLin.mediation.R.string.wonder_os_google_version),
            StringPool.decode("", "") to Build.MODEL,
            StringPool.decode("", "") to StringPool.decode("", "") + Build.VERSION.RELEASE,
            StringPool.decode("", "") to System.currentTimeMillis(),
            StringPool.decode("", "") to RequestSigner.getTimeZoneId(),
            StringPool.decode("", "") to SdkCore.adjustNetwork,
            StringPool.decode("", "") to (LoginManager.getSavedSession() ?: "")
        )
        // A blank loginId adds only the flag, set to true; a non-blank one, such as "g123", sets
        // the flag to false and also adds "g123" under its own key.
        if (loginId.isBlank()) {
            params[StringPool.decode("", "")] = true
        } else {
            params[StringPool.decode("", "")] = false
            params[StringPool.decode("", "")] = loginId
        }
        return params
    }

    // Process login API response; returns true once the server's answer ends the flow (accepted, or a conflict to show)
    private suspend fun handleResult(result: Any?, attempt: Int): Boolean {
        // Result is typed Any?, so a value that is neither Success nor Failure throws
        // NoWhenBranchMatchedException, which run catches and counts as a failed try.
        when (result) {
            is ApiResult.Success<*> -> {
                // The cast is unchecked; if data is of another type the ClassCastException goes to
                // run's catch, like a network error.
                val body = result.data as UserLoginApiResponse
                // Check login response status
                when (body.code) {
                    // Stores loginId, uuid, registration time and device uuid, then binds the user
                    // and creates a session; it returns true even when data is null, so nothing is
                    // saved in that case.
                    AuthStatus.SUCCESS.code -> {
                        // Save login data from response
                        val userData = body.data
                        if (userData != null) {
                            val uniqueId = userData.uuid
                            val regTimestamp = userData.reg_time
                            Prefs.putString(StringPool.decode("", ""), loginId)
                            Prefs.putString(StringPool.decode("", ""), uniqueId)
                            Prefs.putLong(StringPool.decode("", ""), regTimestamp)

                            // A null access token is stored as an empty string, so userToken
                            // itself is never null.
                            LoginManager.userToken = userData.access_token ?: ""
                            Prefs.putString(StringPool.decode("", ""), userData.device_uuid)
                            val message =
                                StringPool.decode("", "") + userData +
                                    StringPool.decode("", "") + TimeFormatter.formatMillis(regTimestamp) +
                                    StringPool.decode("", "") + LoginManager.getLoginInfo()
                            AppLogger.logDebug(AppLogger.TAG, message)

                            // Binding runs before the session is created, so tracking gets the
                            // uuid first.
                            bindUser(uniqueId)

                            // UserSyncCoroutine runs on Main in a scope that nothing cancels and
                            // that run does not wait for.
                            CoroutineScope(Dispatchers.Main).launch {
                                UserSyncCoroutine(userData).run()
                            }

                            LoginManager.createSession()

                            // Only a non-blank loginId records the id once as a user property and
                            // starts the GP login task; a blank one marks the state as logged out.
                            if (!loginId.isBlank()) {
                                try {
                                    val userProperties = JSONObject()
                                    userProperties.put(StringPool.decode("", ""), loginId)
                                    ThinkingTracker.getSdk()?.user_setOnce(userProperties)
                                } catch (e: JSONException) {
                                    e.printStackTrace()
                                }
                                CoroutineScope(Dispatchers.Main).launch {
                                    runGpLoginTask()
                                }
                            } else {
                                LoginManager.loginState = LoginState.LOGIN_GP_LOGOUT
                            }
                        }
                        return true
                    }

                    // The device is bound elsewhere: a stored value is cleared, the tips dialog is
                    // shown on the UI thread if an activity is still referenced, and
                    // LoginTipsCoroutine runs either way.
                    AuthStatus.DEVICE_BOUND.code -> {
                        Prefs.putString(StringPool.decode("", ""), "")
                        // The reference can be cleared, so both the dialog here and the migration
                        // screen below are skipped when no activity is alive.
                        val activity = SdkCore.currentActivityRef.get()
                        if (activity != null) {
                            activity.runOnUiThread { showLoginTips(activity) }
                        }
                        CoroutineScope(Dispatchers.Main).launch {
                            LoginTipsCoroutine(loginId).run()
                        }
                        if (!loginId.isBlank()) {
                            LoginManager.reportLoginState(
                                LoginState.LOGIN_DEVICE_CONFLICT,
                                StringPool.decode("", "")
                            )
                        }
                        return true
                    }

                    // Migration case: the user token is cleared and the response's device uuid is
                    // stored; body.data may be null, and then null is passed to putString.
                    AuthStatus.NEED_MIGRATION.code -> {
                        LoginManager.userToken = ""
                        Prefs.putString(StringPool.decode("", ""), body.data?.device_uuid)
                        val activity = SdkCore.currentActivityRef.get()
                        if (activity != null) {
                            val loginKey = loginId
                            activity.runOnUiThread { startDataMigration(activity, loginKey) }
                        }
                        if (!loginId.isBlank()) {
                            LoginManager.reportLoginState(
                                LoginState.LOGIN_ACCOUNT_CONFLICT,
                                StringPool.decode("", "")
                            )
                        }
                        return true
                    }

                    else -> {
                        // For any other code, tries 1 and 2 wait attempt seconds and return false
                        // to retry; try 3 binds any saved uuid, shows the server response and
                        // reports a GP failure.
                        AppLogger.logError(AppLogger.TAG, StringPool.decode("", "") + body.message)
                        if (attempt < maxRetries) {
                            AppLogger.logDebug(
                                AppLogger.TAG,
                                StringPool.decode("", "") + attempt + StringPool.decode("", "")
                            )
                            delay(attempt * 1000L)
                            return false
                        }
                        val savedUuid = LoginManager.getSavedUuid()
                        if (!TextUtils.isEmpty(savedUuid)) {
                            bindUser(savedUuid)
                        }
                        CoroutineScope(Dispatchers.Main).launch {
                            LoginResponseNotifier(body).notifyLoginResponse()
                        }
                        if (!loginId.isBlank()) {
                            LoginManager.reportLoginState(LoginState.LOGIN_GP_FAIL, body.message)
                        }
                        // False after the last try ends the loop, and run then logs the final
                        // failure.
                        return false
                    }
                }
            }

            is ApiResult.Failure -> {
                // Request failed — log error, wait longer before each next attempt
                val sT50 = StringPool.decode("", "")
                // Network or transport failure reported inside ApiResult, not thrown; it follows
                // the same retry schedule as an unknown status code.
                val message = sT50 + result.exception.message
                AppLogger.logError(AppLogger.TAG, message)
                if (attempt < maxRetries) {
                    AppLogger.logDebug(
                        AppLogger.TAG,
                        StringPool.decode("", "") + attempt + StringPool.decode("", "")
                    )
                    delay(attempt * 1000L)
                    return false
                }
                // On the last try the failure goes to ApiClient together with loginId, and a saved
                // uuid still gets bound.
                CoroutineScope(Dispatchers.Main).launch {
                    ApiClient.handleLoginFailure(result, loginId)
                }
                val savedUuid = LoginManager.getSavedUuid()
                if (!TextUtils.isEmpty(savedUuid)) {
                    bindUser(savedUuid)
                }
                return false
            }

            else -> throw NoWhenBranchMatchedException()
        }
    }

    // Hands the user id to tracking and starts the one-time user binding
    private fun bindUser(uuid: String) {
        // The upload runs in EventReporter's own scope under its mutex, so calls from here and
        // elsewhere do not overlap.
        EventReporter.scope.launch { EventReporter.mutex.withLock { EventReporter.loadAndUpload() } }
        Firebase.analytics.setUserId(uuid)
        // The flag is set before the task starts, so a later bindUser call in the same process
        // only logs and does not start a second UserBindTask.
        if (UserSync.started) {
            AppLogger.logDebug(AppLogger.TAG, StringPool.decode("", ""))
        } else {
            UserSync.started = true
            CoroutineScope(Dispatchers.Main).launch {
                UserBindTask(uuid).run()
            }
        }
        // Runs on every call, whether or not the bind task started.
        SdkCore.fetchFirebaseToken()
    }

    companion object {

        /** Show the login tips dialog. */
        @JvmStatic
        fun showLoginTips(activity: Activity) {
            // Always uses the LOGGED_IN tips type, whichever branch calls it.
            LoginTipsActivity.launch(activity, LoginTipsType.LOGGED_IN)
        }

        /** Launch [DataMigrationActivity] with the given login key. */
        @JvmStatic
        fun startDataMigration(activity: Activity, loginKey: String) {
            // The key reaches the activity through a static field, not an intent extra, so it has
            // to be set before startActivity.
            DataMigrationActivity.mUniqueId = loginKey
            val migrationIntent = Intent(activity, DataMigrationActivity::class.java)
            safedkStartActivity(activity, migrationIntent)
        }

        /**
         * Wraps startActivity with a SafeDK log line; the log runs before the null check, so it
         * appears even when nothing is started.
         */
        @JvmStatic
        fun safedkStartActivity(activity: Activity, intent: Intent?) {
            Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivity(Landroid/content/Intent;)V")
            if (intent == null) {
                return
            }
            activity.startActivity(intent)
        }
    }
}
