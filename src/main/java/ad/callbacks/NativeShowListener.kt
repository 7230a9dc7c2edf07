/*
 * Forwards native-ad shown, show-failed and removed events to the SDK-wide listener held by
 * SdkCore, but only when built with nativeShowEnabled true; with false, every event is silently
 * dropped and nothing reaches that listener.
 */
package ad.callbacks

import ad.core.AdEventListener
import com.evlaLin.mediation.sdk.enums.AdErrorCode

class NativeShowListener(private val nativeShowEnabled: Boolean) : AdEventListener {
    override fun onShown(nativeInfo: String) {
        if (nativeShowEnabled) {
            val context = SdkCore.application
            SdkCore.listener?.onNativeShow(nativeInfo)
        }
    }

    override fun onShowFail(nativeInfo: String?, error: AdErrorCode) {
        if (nativeShowEnabled) {
            val context = SdkCore.application
            SdkCore.listener?.onNativeShowFail(nativeInfo, error)
        }
    }

    override fun onRemoved(nativeInfo: String, shouldReload: Boolean) {
        if (nativeShowEnabled) {
            SdkCore.listener?.onNativeRemoved(nativeInfo)
        }
    }
}
