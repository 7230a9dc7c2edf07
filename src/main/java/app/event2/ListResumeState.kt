/*
 * Continuation for EventUploader.uploadBatch with fifteen object slots, four int slots and one
 * long slot beside result and label. On each resume it calls uploadBatch on the owning uploader
 * with a null first argument and itself.
 */
package app.event2

import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl

internal class ListResumeState(val `this$0`: EventUploader, impl: Continuation<Any?>) :
    ContinuationImpl(impl) {
    var `L$0`: List<*>? = null
    var `L$1`: Any? = null
    var `L$2`: Any? = null
    var `L$3`: Any? = null
    var `L$4`: Any? = null
    var `L$5`: Any? = null
    var `L$6`: Any? = null
    var `L$7`: Any? = null
    var `L$8`: Any? = null
    var `L$9`: Any? = null
    var `L$10`: Any? = null
    var `L$11`: Any? = null
    var `L$12`: Any? = null
    var `L$13`: Any? = null
    var `L$14`: Any? = null
    var `I$0`: Int = 0
    var `I$1`: Int = 0
    var `I$2`: Int = 0
    var `I$3`: Int = 0
    var `J$0`: Long = 0
    var result: Any? = null
    var label: Int = 0

    // 恢复后重新调用同一个方法
    override fun invokeSuspend(o: Any?): Any? {
        result = o
        // Only the sign bit is added and the low bits of label are kept, so label 3 becomes
        // 0x80000003.
        label = label or Integer.MIN_VALUE
        return `this$0`.uploadBatch(null, this)
    }
}
