// Stand-in for AndroidX Credential Manager's GetCredentialException: why a credential request failed.
package androidx.credentials.exceptions

abstract class GetCredentialException(val type: String, val errorMessage: CharSequence? = null) :
    Exception(errorMessage?.toString())
