/*
 * Handles the result of a native ad lookup. With a placement, it records it as pending and loading
 * under this placement name and copies the position and two sizes from shared Ref holders into the
 * NativeAd2 loader. It then either launches FullAdActivity for one decoded placement name or binds
 * a NativeAdListener. With no placement, it turns the init state into an error, reports it and
 * tracks it. The function always returns true.
 */
package ad.show

import ad.display.AdPlacement
import ad.display.NativeAd2
import strings.StringDecoder
import app.device.AppLogger as Logs
import app.util.ThinkingTracker
import com.evlaLin.mediation.ad.FullAdActivity
import com.evlaLin.mediation.sdk.enums.AdErrorCode
import com.evlaLin.mediation.sdk.enums.NativePosition
import com.evlaLin.mediation.sdk.enums.SdkInitState
import kotlin.jvm.internal.Ref

/**
 * The Ref holders are read only when invoke runs, so values written into them after construction
 * are the ones applied.
 */
class NativeShowHandler(
    val placement: String,
    val positionRef: Ref.ObjectRef<NativePosition>,
    val widthRef: Ref.IntRef,
    val heightRef: Ref.IntRef,
    val notifyListener: Boolean,
    val interstitialPlacement: String
) : (AdPlacement?) -> Boolean {

    override fun invoke(adPlacement: AdPlacement?): Boolean {
        if (adPlacement != null) {
            InterstitialManager.pendingLoads[placement] = adPlacement
            InterstitialManager.interstitialLoading[placement] = true

            // The loader must be a NativeAd2, or this cast throws ClassCastException. The position
            // goes into y, and the width and height go into offsetX and offsetY.
            with(adPlacement.loader as NativeAd2) {
                this.y = positionRef.element
                this.offsetX = widthRef.element
                this.offsetY = heightRef.element
            }

            if (StringDecoder.decode("", "") == placement) {
                // This placement is shown full screen only when the loader is ready. Otherwise,
                // code 10000003 is reported under interstitialPlacement and tracked under
                // placement.
                if (adPlacement.isLoaderReady) {
                    FullAdActivity.launch(DeferredLoadAction(adPlacement, placement, notifyListener, interstitialPlacement))
                } else {
                    val result = AdErrorCode.fromCode(10000003)
                    if (notifyListener) {
                        SdkCore.listener?.onInterstitialShowFail(interstitialPlacement, result)
                    }
                    ThinkingTracker.trackCodedEvent(placement, result.code, PlacementType.INTERSTITIAL.key, result.message)
                }
            } else {
                adPlacement.bindCallback(placement, NativeAdListener(notifyListener))
            }
        } else {
            Logs.error(Logs.tag, StringDecoder.decode("", ""))
            val result = when (InterstitialManager.initState) {
                SdkInitState.NONE    -> AdErrorCode.fromCode(10000017)
                SdkInitState.FAIL    -> AdErrorCode(10000018, String.format(AdErrorCode.fromCode(10000018).message, InterstitialManager.initFailureArg))
                SdkInitState.SUCCESS -> AdErrorCode.fromCode(10000003)
            }
            if (notifyListener) {
                // For the same decoded name as above, the failure is reported as an interstitial
                // under interstitialPlacement; otherwise it is reported as native under placement.
                if (StringDecoder.decode("", "") == placement) {
                    SdkCore.listener?.onInterstitialShowFail(interstitialPlacement, result)
                } else {
                    SdkCore.listener?.onNativeShowFail(placement, result)
                }
            }
            ThinkingTracker.trackCodedEvent(placement, result.code, PlacementType.INTERSTITIAL.key, result.message)
        }
        return true
    }
}
