package ad.callbacks

import kotlin.jvm.internal.Intrinsics
import strings.StringDecoder

object ParamStrings {
    // Fails with the message decoded from keyA/keyB when value is null, then decodes keyC/keyD.
    @JvmStatic
    fun checkParamString(keyA: String, keyB: String, value: String?, keyC: String, keyD: String): String {
        Intrinsics.checkNotNullParameter(value, StringDecoder.decode(keyA, keyB))
        return StringDecoder.decode(keyC, keyD)
    }
}
