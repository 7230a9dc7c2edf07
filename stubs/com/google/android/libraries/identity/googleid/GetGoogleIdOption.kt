// Stand-in for googleid's GetGoogleIdOption: asks the CredentialManager stand-in for a Google ID token.
package com.google.android.libraries.identity.googleid

import androidx.credentials.CredentialOption

class GetGoogleIdOption private constructor(
    val serverClientId: String,
    val nonce: String?,
    val filterByAuthorizedAccounts: Boolean,
    val autoSelectEnabled: Boolean
) : CredentialOption(GoogleIdTokenCredential.TYPE_GOOGLE_ID_TOKEN_CREDENTIAL) {

    class Builder {
        private var serverClientId = ""
        private var nonce: String? = null
        private var filterByAuthorizedAccounts = true
        private var autoSelectEnabled = false

        fun setServerClientId(serverClientId: String): Builder = apply { this.serverClientId = serverClientId }

        fun setNonce(nonce: String?): Builder = apply { this.nonce = nonce }

        fun setFilterByAuthorizedAccounts(filterByAuthorizedAccounts: Boolean): Builder =
            apply { this.filterByAuthorizedAccounts = filterByAuthorizedAccounts }

        fun setAutoSelectEnabled(autoSelectEnabled: Boolean): Builder = apply { this.autoSelectEnabled = autoSelectEnabled }

        /**
         * build accepts an empty server client ID here, which is what it holds if
         * setServerClientId is never called; the googleid library rejects an empty one with an
         * IllegalArgumentException.
         */
        fun build(): GetGoogleIdOption =
            GetGoogleIdOption(serverClientId, nonce, filterByAuthorizedAccounts, autoSelectEnabled)
    }
}
