/*
 * Starts Google sign-in from an activity. If Play services is unavailable, it fails at once.
 * Otherwise it asks Credential Manager for a Google ID credential bound to a fresh random nonce
 * and hands the outcome to SignInCallback. The success and failure lambdas are also kept in
 * companion fields, because SignInCallback's fallback sign-in intent finishes outside this call.
 * Each new request overwrites those fields.
 */
package signin

import ad.callbacks.IntBuilder
import ad.show.SdkCore

import android.app.Activity
import android.util.Base64
import android.widget.Toast

import androidx.credentials.CredentialManager
import androidx.credentials.GetCredentialRequest

import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.google.android.libraries.identity.googleid.GetGoogleIdOption

import java.security.SecureRandom
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

abstract class CredentialRequester {
    companion object {
        fun requestGoogleCredential(
            activity: Activity,
            serverClientId: String,
            onSuccess: (String) -> Unit,
            onFailure: (Exception) -> Unit
        ) {
            val apiAvailability = GoogleApiAvailability.getInstance()
            val resultCode = apiAvailability.isGooglePlayServicesAvailable(activity)
            // Fail early when Google Play services is not available
            if (resultCode != ConnectionResult.SUCCESS) {
                // The message is built from the Play services result code. It is toasted only if
                // it is not blank, but onFailure always receives it and the request stops here.
                val errorString = IntBuilder.concat("", "", StringBuilder(), resultCode)
                if (errorString.isNotBlank()) {
                    Toast.makeText(SdkCore.requireApplication(), errorString, Toast.LENGTH_SHORT)
                        .show()
                }
                onFailure.invoke(Exception(errorString))
                return
            }
            // SignInCallback.startSignIn sets these again, and its failure path clears them.
            this.onSuccess = onSuccess
            this.onFailure = onFailure
            val credentialManager = CredentialManager.create(activity)
            // Turning off the authorized-accounts filter lists every account on the device, not
            // only ones that signed in before.
            val googleIdOption = GetGoogleIdOption.Builder()
                .setFilterByAuthorizedAccounts(false)
                .setServerClientId(serverClientId)
            // 32 random bytes encode to 43 URL-safe characters with no padding or line breaks.
            val nonceBytes = ByteArray(32).apply {
                SecureRandom().nextBytes(this)
            }
            val nonce = Base64.encodeToString(nonceBytes, Base64.URL_SAFE or Base64.NO_WRAP or Base64.NO_PADDING)
            // Auto-select is off, so the user always confirms the account.
            val nonceOption = googleIdOption.setNonce(nonce)
                .setAutoSelectEnabled(false)
                .build()
            // Ask Credential Manager first; SignInCallback falls back to the sign-in intent on error
            val request =
                GetCredentialRequest.Builder().addCredentialOption(nonceOption).build()
            // With no cancellation signal, the request can't be cancelled from here. Its callback
            // runs on the single-thread executor below, not the UI thread.
            credentialManager.getCredentialAsync(activity, request, null, executor,
                SignInCallback(activity, serverClientId, onSuccess, onFailure))
        }

        @JvmField
        var onSuccess: ((String) -> Unit)? = null
        @JvmField
        var onFailure: ((Exception) -> Unit)? = null
        @JvmField
        val executor: ExecutorService = Executors.newSingleThreadExecutor()
    }
}
