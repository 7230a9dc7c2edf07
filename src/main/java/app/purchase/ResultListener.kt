package app.purchase

// The answer of an order-server call (create order): written from its callers (ApiClient, CreateOrderJob) and implementers.
interface ResultListener {
    fun onResult(code: Int, orderId: String, message: String, success: Boolean)
}
