/*
 * Continuation for EventUploader.saveEvent that stores the resumed value in result and then calls
 * saveEvent again with a null event and itself.
 */
package app.event2

import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl

internal class EventResumeState(impl: Continuation<Any?>) : ContinuationImpl(impl) {
    var `L$0`: Any? = null
    var result: Any? = null
    var label: Int = 0

    init {
        EventUploader.INSTANCE
    }

    // 恢复后重新调用同一个方法
    override fun invokeSuspend(o: Any?): Any? {
        result = o
        // Only the sign bit is set, so label 2 becomes 0x80000002.
        label = label or Integer.MIN_VALUE
        return EventUploader.INSTANCE.saveEvent(null, this)
    }
}
