// Stand-in for googleid's GoogleIdTokenCredential: a Google ID token credential read from a credential's data.
package com.google.android.libraries.identity.googleid

import android.os.Bundle
import androidx.credentials.CustomCredential

class GoogleIdTokenCredential private constructor(val uniqueId: String, data: Bundle) :
    CustomCredential(TYPE_GOOGLE_ID_TOKEN_CREDENTIAL, data) {

    companion object {
        const val TYPE_GOOGLE_ID_TOKEN_CREDENTIAL = "com.google.android.libraries.identity.googleid.TYPE_GOOGLE_ID_TOKEN_CREDENTIAL"
        const val BUNDLE_KEY_ID = "com.google.android.libraries.identity.googleid.BUNDLE_KEY_ID"

        @JvmStatic
        fun createFrom(data: Bundle): GoogleIdTokenCredential {
            // This stub reads only the account id and throws IllegalArgumentException when it is
            // missing; googleid's createFrom throws GoogleIdTokenParsingException for data it
            // cannot parse.
            val id = data.getString(BUNDLE_KEY_ID) ?: throw IllegalArgumentException("The credential data holds no account id")
            return GoogleIdTokenCredential(id, data)
        }
    }
}
