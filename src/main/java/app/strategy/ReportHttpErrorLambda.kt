package app.strategy

import com.evlaLin.mediation.sdk.bean.BillingCode
import okhttp3.Response
import java.util.Locale

/**
 * Reports a failed HTTP response with result code 130004 and its formatted billing message.
 */
private suspend fun reportHttpError(
    response: Response,
    statusCallback: (Boolean, String, Int, String) -> Boolean
) {
    HttpClientHolder.logPurchaseWithCallback(
        response.code,
        statusCallback,
        130004,
        String.format(
            Locale.ENGLISH,
            BillingCode.getMessageByCode(130004),
            response.code
        )
    )
}
