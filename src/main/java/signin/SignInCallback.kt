/*
 * Handles the Credential Manager outcome of a CredentialRequester request. A response is moved to
 * the UI thread and must be a Google ID token credential, whose uniqueId goes to onSuccess. Any
 * other credential type or a parse error goes to onFailure. An error is logged and answered by
 * starting the GoogleSignIn intent on the UI thread with request code 1001. That intent's result
 * comes back through the activity, so startSignIn parks the callbacks in CredentialRequester's
 * companion fields.
 */
package signin

import strings.StringDecoder

import android.app.Activity
import android.content.Intent

import androidx.credentials.CredentialManagerCallback
import androidx.credentials.CustomCredential
import androidx.credentials.GetCredentialResponse
import androidx.credentials.exceptions.GetCredentialException

import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.libraries.identity.googleid.GoogleIdTokenCredential
import com.safedk.android.utils.Logger

class SignInCallback(
    @JvmField val activity: Activity,
    @JvmField val serverClientId: String,
    @JvmField val onSuccess: (String) -> Unit,
    @JvmField val onFailure: (Exception) -> Unit
) : CredentialManagerCallback<GetCredentialResponse, GetCredentialException> {
    fun postResponse(result: GetCredentialResponse) {
        // Credential Manager calls back on CredentialRequester's executor thread, so handling is
        // posted to the UI thread before the callbacks run.
        activity.runOnUiThread {
            handleCredential(activity, result, onSuccess, onFailure)
        }
    }

    override fun onError(e: GetCredentialException) {
        // Fall back to the explicit Google sign-in intent
        val tag = StringDecoder.decode("", "")
        // The log line carries the exception class name and message, and the error is then not
        // passed to onFailure.
        android.util.Log.w(tag, StringDecoder.decode("", "") + e.javaClass.simpleName + StringDecoder.decode("", "") + e.message + StringDecoder.decode("", ""))
        activity.runOnUiThread {
            startSignIn(activity, serverClientId, onSuccess, onFailure)
        }
    }

    override fun onResult(result: GetCredentialResponse) {
        postResponse(result)
    }

    companion object {
        // Reads the Google ID token credential and passes its unique id to onSuccess
        fun handleCredential(
            activity: Activity,
            result: GetCredentialResponse,
            onSuccess: (String) -> Unit,
            onFailure: (Exception) -> Unit
        ) {
            val cred = result.credential
            val executor = CredentialRequester.executor
            try {
                // A credential that is not a CustomCredential, or has the wrong type, is turned
                // into an exception naming its type. The catch below routes it to onFailure.
                if (cred !is CustomCredential || cred.type != StringDecoder.decode("", "")) {
                    throw Exception(StringDecoder.decode("", "") + cred.type)
                }
                // Parsing the credential bundle can throw on malformed data, which also ends in
                // onFailure.
                val token = GoogleIdTokenCredential.createFrom(cred.data)
                // The token's uniqueId is the value handed to onSuccess.
                val email = token.uniqueId
                val tag = StringDecoder.decode("", "")
                android.util.Log.d(tag, StringDecoder.decode("", "") + email)
                onSuccess.invoke(email)
            } catch (e: Exception) {
                val tag = StringDecoder.decode("", "")
                android.util.Log.e(tag, StringDecoder.decode("", ""), e)
                onFailure.invoke(e)
            }
        }

        // Signs out first so the account picker is shown every time
        fun startSignIn(
            activity: Activity,
            serverClientId: String,
            onSuccess: (String) -> Unit,
            onFailure: (Exception) -> Unit
        ) {
            CredentialRequester.onSuccess = onSuccess
            CredentialRequester.onFailure = onFailure
            try {
                val gso = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                    .requestIdToken(serverClientId)
                    .requestEmail()
                    .build()
                val client = GoogleSignIn.getClient(activity, gso)
                // The sign-out task is not awaited, and the intent is built right after.
                client.signOut()
                val signInIntent = client.signInIntent
                startActivityForResultSafe(activity, signInIntent, 1001)
            } catch (e: Exception) {
                val tag = StringDecoder.decode("", "")
                android.util.Log.e(tag, StringDecoder.decode("", ""), e)
                // The stored failure callback is invoked, then both fields are cleared, so no
                // stale callback remains.
                CredentialRequester.onFailure?.invoke(e)
                CredentialRequester.onSuccess = null
                CredentialRequester.onFailure = null
            }
        }


        fun startActivityForResultSafe(activity: Activity, intent: Intent?, requestCode: Int) {
            Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivityForResult(Landroid/content/Intent;I)V")
            // A null intent returns without starting anything, and no callback is invoked in that
            // case.
            activity.startActivityForResult(intent ?: return, requestCode)
        }
    }
}
