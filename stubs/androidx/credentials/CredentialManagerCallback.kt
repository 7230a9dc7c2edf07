// Stand-in for AndroidX Credential Manager's CredentialManagerCallback: the result or error of a request to the CredentialManager stand-in.
package androidx.credentials

interface CredentialManagerCallback<R : Any?, E : Any> {
    fun onResult(result: R)

    fun onError(e: E)
}
