package app.purchase

// Answer of the order server's data check: success, error code, message, and whether the purchase type is 0
interface ValidationCheck {
    fun check(success: Boolean, code: Int, message: String, purchaseTypeZero: Boolean): Boolean
}
