// Stand-in for AndroidX Credential Manager's GetCredentialRequest: the credential options handed to the CredentialManager stand-in.
package androidx.credentials

class GetCredentialRequest private constructor(val credentialOptions: List<CredentialOption>) {

    class Builder {
        private val credentialOptions = mutableListOf<CredentialOption>()

        fun addCredentialOption(credentialOption: CredentialOption): Builder {
            credentialOptions.add(credentialOption)
            return this
        }

        fun build(): GetCredentialRequest {
            require(credentialOptions.isNotEmpty()) { "credentialOptions should not be empty" }
            return GetCredentialRequest(credentialOptions.toList())
        }
    }
}
