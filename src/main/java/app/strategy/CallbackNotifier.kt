package app.strategy

/**
 * Callback Notifier
 * 
 * 通知 Purchase 回调
 */
internal class CallbackNotifier(
    private val message: String
) {
    suspend fun notify() {
        HttpClientHolder.purchaseCallback?.invoke(true, message, 0, "")
    }
}
