// Stand-in for AndroidX Credential Manager (not in the build): a Google ID request is answered with the first Google account on the device (its name standing for its id), or ends in NoCredentialException when there is none or the request accepts only accounts already authorized (none are, here).
package androidx.credentials

import android.accounts.AccountManager
import android.content.Context
import android.os.Bundle
import android.os.CancellationSignal
import androidx.credentials.exceptions.GetCredentialException
import androidx.credentials.exceptions.NoCredentialException
import com.google.android.libraries.identity.googleid.GetGoogleIdOption
import com.google.android.libraries.identity.googleid.GoogleIdTokenCredential
import java.util.concurrent.Executor

class CredentialManager private constructor() {

    fun getCredentialAsync(
        context: Context,
        request: GetCredentialRequest,
        cancellationSignal: CancellationSignal?,
        executor: Executor,
        callback: CredentialManagerCallback<GetCredentialResponse, GetCredentialException>
    ) {
        val option = request.credentialOptions.filterIsInstance<GetGoogleIdOption>().firstOrNull { !it.filterByAuthorizedAccounts }
        val account = AccountManager.get(context).getAccountsByType("com.google").firstOrNull()
        executor.execute {
            if (option == null || account == null) {
                callback.onError(NoCredentialException("No credentials available"))
            } else {
                val data = Bundle().apply { putString(GoogleIdTokenCredential.BUNDLE_KEY_ID, account.name) }
                callback.onResult(GetCredentialResponse(CustomCredential(option.type, data)))
            }
        }
    }

    companion object {
        @JvmStatic
        fun create(context: Context): CredentialManager = CredentialManager()
    }
}
