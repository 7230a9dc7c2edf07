package app.purchase

// Answer of an order-server call: the code, the order id (or purchase token), the message, success
interface ResultListener {
    fun onResult(code: Int, orderId: String, message: String, success: Boolean)
}
