/*
 * Reports the IOException's message under code -1 through ApiClient.postToMainThread.
 */
package app.ads

import strings.StringDecoder
import java.io.IOException

suspend fun logFailure(e: IOException) {
    ApiClient.postToMainThread(-1, StringDecoder.decode("", "") + e.message)
}
