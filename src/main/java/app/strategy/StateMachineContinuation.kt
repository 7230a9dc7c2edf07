/*
 * Holds the suspended state of PurchaseHelper.fetchAndReportPurchase between resumptions:
 * invokeSuspend saves the delivered result, marks the label and re-enters that function with
 * itself as the continuation.
 */
package app.strategy

import kotlin.coroutines.jvm.internal.ContinuationImpl

internal class StateMachineContinuation(
    private val owner: PurchaseHelper,
    completion: ContinuationImpl
) : ContinuationImpl(completion) {
    var key: String? = null
    var value: String? = null
    var intArg: Int = 0

    var result: Any? = null
    var label = 0
    override fun invokeSuspend(result: Result<Any?>): Any? {
        this.result = result.getOrNull()
        // The sign bit flags a resumption, while the lower bits keep the state index.
        this.label = this.label or Int.MIN_VALUE
        return PurchaseHelper.fetchAndReportPurchase(owner, 0, null, 0, null, this)
    }

}
