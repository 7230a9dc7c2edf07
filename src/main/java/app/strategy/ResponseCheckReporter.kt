package app.strategy

import com.evlaLin.mediation.sdk.bean.BillingCode
import com.evlaLin.mediation.sdk.bean.DataCheckResponse
import java.util.Locale
import kotlin.jvm.functions.Function4
import okhttp3.Response

class ResponseCheckReporter(
    private val response: Response,
    private val callback: Function4<*, *, *, *, *>,
    private val checkResponse: DataCheckResponse
) {

    suspend fun report() {
        val responseCode = response.code
        val message = String.format(
            Locale.ENGLISH,
            BillingCode.getMessageByCode(130010),
            checkResponse.code
        )
        PurchaseHelper.instance.logPurchaseWithCallback(
            responseCode,
            callback,
            130010,
            message
        )
    }
}
