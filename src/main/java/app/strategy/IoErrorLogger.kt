/*
 * Logs an I/O failure as purchase action -1, appending the exception message to a decoded prefix.
 */
package app.strategy

import java.io.IOException
import strings.StringCipher

object IoErrorLogger {
    suspend fun log(e: IOException) {
        PurchaseHelper.logPurchaseAction(-1, StringCipher.decode("", "") + e.message)
    }
}
