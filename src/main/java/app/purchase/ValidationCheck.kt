package app.purchase

// The answer of the order server's data check: written from its callers (ApiClient, SubmitOrderJob) and its implementer (AdType).
interface ValidationCheck {
    fun check(success: Boolean, code: Int, message: String, purchaseTypeZero: Boolean): Boolean
}
