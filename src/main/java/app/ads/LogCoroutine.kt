/*
 * Relays the code, ad code and message to the listener, with a false final flag.
 */
package app.ads

import app.purchase.ResultListener

fun log(listener: ResultListener, adCode: String, code: Int, msg: String) {
    listener.onResult(code, adCode, msg, false)
}
