// Stand-in for AndroidX Credential Manager's GetCredentialResponse: the credential a request got.
package androidx.credentials

class GetCredentialResponse(val credential: Credential)
