/*
 * Asks the listener to check the code and ad code, with both flags false.
 */
package app.ads

import app.purchase.ValidationCheck

fun validate(type: Int, adCode: String, listener: ValidationCheck, code: Int): Boolean {
    return listener.check(false, code, adCode, false)
}
