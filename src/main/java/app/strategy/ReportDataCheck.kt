/*
 * Reports a successful data check through the callback, with the last flag true only when
 * purchase_type is 0.
 */
package app.strategy

import codec.StringDecoder
import com.evlaLin.mediation.sdk.bean.DataCheckResponse

suspend fun reportDataCheck(
    callback: (Boolean, Int, String, Boolean?) -> Unit,
    response: DataCheckResponse
) {
    val purchaseType = response.data?.purchase_type == 0
    callback(true, -1, StringDecoder.decode("", ""), purchaseType)
}
