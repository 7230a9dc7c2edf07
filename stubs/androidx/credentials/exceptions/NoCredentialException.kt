// Stand-in for AndroidX Credential Manager's NoCredentialException: no credential is available for the request.
package androidx.credentials.exceptions

class NoCredentialException(errorMessage: CharSequence? = null) :
    GetCredentialException("android.credentials.GetCredentialException.TYPE_NO_CREDENTIAL", errorMessage)
