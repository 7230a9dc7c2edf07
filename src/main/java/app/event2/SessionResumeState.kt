/*
 * Continuation for EventUploader.flushIfBatchFull that holds only result and label. Each resume
 * stores the value, sets the sign bit of label, and calls flushIfBatchFull on the owning uploader
 * with itself.
 */
package app.event2

import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl

internal class SessionResumeState(val `this$0`: EventUploader, impl: Continuation<Any?>) :
    ContinuationImpl(impl) {
    var result: Any? = null
    var label: Int = 0

    // 恢复后重新调用同一个方法
    override fun invokeSuspend(o: Any?): Any? {
        result = o
        label = label or Integer.MIN_VALUE
        return `this$0`.flushIfBatchFull(this)
    }
}
