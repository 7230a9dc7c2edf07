/*
 * Reports a failed billing response by always writing a debug log line. For any error type other
 * than BILLING_ERROR it then passes the failure, in order, to the behaviour log, the analytics
 * event, a toast, the SDK listener and the attribution timeout. The product id is read from shared
 * PurchaseTracker state, so the first two steps run only when a product has been set.
 */
package billing

import ad.show.AdLogger
import ad.show.SdkCore
import android.text.TextUtils
import android.widget.Toast
import app.util.AppLogger
import app.util.ThinkingTracker
import com.evlaLin.mediation.sdk.enums.ErrorType
import com.evlaLin.mediation.sdk.models.BillingResponse
import org.json.JSONException
import org.json.JSONObject
import strings.StringDecoder

/**
 * 购买错误报告器
 *
 * 先输出调试日志；当购买出现非 BILLING_ERROR 类型的错误时，执行以下操作:
 * 1. 当前商品不为空时，通过 AdLogger.log 上报行为日志
 * 2. 当前商品不为空时，通过 ThinkingTracker 上报 TA 事件
 * 3. 响应码不为 130009 时弹出 Toast 提示
 * 4. 通过 SdkCore 的 listener 通知购买失败
 * 5. 调度归因超时
 */
object PurchaseErrorReporter {

    @JvmStatic
    fun reportResponse(callback: BillingManager, response: BillingResponse) {
        // Logged for every response, including BILLING_ERROR ones, before any filtering happens.
        AppLogger.logDebug(
            StringDecoder.decode("", ""),
            StringDecoder.decode("", "") + response.errorType
                + StringDecoder.decode("", "") + response.responseCode
                + StringDecoder.decode("", "") + response.debugMessage
        )

        if (ErrorType.BILLING_ERROR != response.errorType) {
            // Read once so the log entry and the event name the same product; a null product skips
            // both.
            val currentProduct = PurchaseTracker.currentProduct
            if (currentProduct != null) {
                val errorType = response.errorType.toString()
                val responseCode = response.responseCode
                val debugMessage = response.debugMessage
                AdLogger.log(currentProduct, StringDecoder.decode("", ""), "", "", errorType)

                val trackParams = JSONObject()
                // A JSONException from put is only printed, so the event is still sent with
                // whichever fields were added before the failure.
                try {
                    trackParams.put(StringDecoder.decode("", ""), currentProduct)
                    trackParams.put(StringDecoder.decode("", ""), errorType)
                    trackParams.put(StringDecoder.decode("", ""), responseCode)
                    trackParams.put(StringDecoder.decode("", ""), debugMessage)
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
                val ta = ThinkingTracker.sdk
                // No event is sent when the tracker instance is null.
                ta?.track(StringDecoder.decode("", ""), trackParams)
            }

            if (response.responseCode != 130009) {
                // A null or empty message falls back to the error type text. A whitespace-only
                // message such as "  " takes the else branch and is then rejected as blank, so no
                // toast appears at all.
                if (TextUtils.isEmpty(response.debugMessage)) {
                    val milliString = response.errorType.toString()
                    if (!milliString.isBlank()) {
                        Toast.makeText(SdkCore.context, milliString, Toast.LENGTH_SHORT).show()
                    }
                } else {
                    val debugMessage2 = response.debugMessage
                    if (!debugMessage2.isBlank()) {
                        Toast.makeText(SdkCore.context, debugMessage2, Toast.LENGTH_SHORT).show()
                    }
                }
            }

            // PurchaseTracker is read again here, and a missing product is sent as an empty string
            // rather than skipping the callback.
            SdkCore.getListener?.onPurchaseFail(
                PurchaseTracker.currentProduct ?: "",
                response.responseCode,
                response.errorType.toString(),
                response.debugMessage
            )
            SdkCore.scheduleAttributionTimeout()
        }
    }
}
