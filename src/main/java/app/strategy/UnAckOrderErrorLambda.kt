package app.strategy

import cipher.StringCipher
import com.evlaLin.mediation.sdk.bean.UnAckOrderResponse
import okhttp3.Response

/**
 * Reports a failed unacknowledged-order response with its HTTP code and message.
 */
private suspend fun reportUnAckOrderError(response: Response, result: UnAckOrderResponse) {
    HttpClientHolder.logPurchaseAction(response.code, StringCipher.decode("", "") + result.message)
}
