package app.strategy

/** Notifies the purchase callback of a failure with the given message, code and path. */
private fun notifyCallback(message: String, code: Int, path: String) {
    HttpClientHolder.purchaseCallback?.invoke(false, message, code, path)
}
