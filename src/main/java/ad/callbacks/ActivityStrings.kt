package ad.callbacks

import android.app.Activity
import kotlin.jvm.internal.Intrinsics
import strings.StringDecoder

object ActivityStrings {
    // Fails with the message decoded from keyA/keyB when act is null, then decodes keyC/keyD.
    @JvmStatic
    fun checkActivityString(keyA: String, keyB: String, act: Activity?, keyC: String, keyD: String): String {
        Intrinsics.checkNotNullParameter(act, StringDecoder.decode(keyA, keyB))
        return StringDecoder.decode(keyC, keyD)
    }
}
