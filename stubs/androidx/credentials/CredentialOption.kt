// Stand-in for AndroidX Credential Manager's CredentialOption: the kind of credential a request asks for.
package androidx.credentials

abstract class CredentialOption(val type: String)
