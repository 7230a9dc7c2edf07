// Stand-in for AndroidX Credential Manager's Credential: a credential's type and data.
package androidx.credentials

import android.os.Bundle

abstract class Credential(val type: String, val data: Bundle)
