/*
 * Reports interstitial show and close events to the SDK-wide listener under each event's
 * placementId when notifyListener is true. On a show failure, it looks up a strategy by a decoded
 * key and, if that strategy is active, tries a native show instead of reporting the failure.
 */
package ad.show

import ad.display.AdEventListener
import app.strategy.AdStrategyManager
import strings.StringDecoder
import app.device.AppLogger as Logs
import com.evlaLin.mediation.sdk.enums.AdErrorCode

class StrategyAdListener(val notifyListener: Boolean) : AdEventListener {

    override fun onShowFailed(placementId: String, errorCode: AdErrorCode) {
        val strategy = AdStrategyManager.getStrategy(StringDecoder.decode("", ""))
        when {
            // With a non-null strategy whose ad_status is not 0, the failed placementId is passed
            // as fixedSize and the listener hears nothing of the failure. Otherwise,
            // onInterstitialShowFail carries the original error code.
            strategy != null && strategy.ad_status != 0 -> {
                Logs.debug(Logs.tag, StringDecoder.decode("", ""))
                InterstitialManager.showNative(StringDecoder.decode("", ""), notifyListener, fixedSize = placementId)
            }
            else -> {
                Logs.debug(Logs.tag, StringDecoder.decode("", ""))
                if (notifyListener) {
                    SdkCore.listener?.onInterstitialShowFail(placementId, errorCode)
                }
            }
        }
    }

    override fun onShown(placementId: String) {
        if (notifyListener) {
            SdkCore.application
            SdkCore.listener?.onInterstitialShow(placementId)
        }
    }

    override fun onClosed(placementId: String, isPurchased: Boolean) {
        if (notifyListener) {
            SdkCore.listener?.onInterstitialClose(placementId)
        }
    }
}
