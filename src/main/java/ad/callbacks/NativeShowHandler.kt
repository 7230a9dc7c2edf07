/*
 * Handles the result of a native or full-screen ad request, given an AdSlot or null, and always
 * returns true. A slot is cached in AdShowManager by adType, given position and offsets from the
 * shared Ref holders, then launched through FullAdActivity for one decoded adType or started with
 * a NativeShowListener. A null slot becomes a reported, tracked init-state error.
 */
package ad.callbacks

import ad.core.AdSlot
import ad.core.NativeAd2
import ad.strings.ATDecoder
import app.device.AppLogger
import app.device.ThinkingAnalyticsHelper
import com.evlaLin.mediation.ad.FullAdActivity
import com.evlaLin.mediation.sdk.enums.AdErrorCode
import com.evlaLin.mediation.sdk.enums.NativePosition
import com.evlaLin.mediation.sdk.enums.SdkInitState
import kotlin.jvm.internal.Ref

/**
 * 原生/插屏广告展示回调
 */
internal class NativeShowHandler(
    private val adType: String,
    private val position: Ref.ObjectRef<NativePosition>,
    private val offsetX: Ref.IntRef,
    private val offsetY: Ref.IntRef,
    private val notifyListener: Boolean,
    private val placement: String
) : (AdSlot?) -> Boolean {

    override fun invoke(slot: AdSlot?): Boolean {
        if (slot != null) {
            AdShowManager.interstitialSlots[adType] = slot
            // Below, slot.ad must be a NativeAd2 or the as-casts throw; the Ref elements are read
            // once here, so later changes to them are not seen by this slot.
            AdShowManager.interstitialLoaded[adType] = true
            (slot.ad as NativeAd2).position = position.element
            (slot.ad as NativeAd2).sideMargin = offsetX.element
            (slot.ad as NativeAd2).bottomOffset = offsetY.element
            if (ATDecoder.d("", "") == adType) {
                // A slot that is not ready is reported and tracked with the same error used for an
                // initialized SDK that delivered no slot, and nothing is launched.
                if (slot.isAdReady()) {
                    FullAdActivity.launch(FullAdShowAction(slot, adType, notifyListener, placement))
                } else {
                    val errNoAd = AdErrorCode.fromCode(10000003)
                    if (notifyListener) SdkCore.listener?.onInterstitialShowFail(placement, errNoAd)
                    ThinkingAnalyticsHelper.trackEventWithCode(
                        adId = adType, code = errNoAd.code,
                        eventName = AdType.INTERSTITIAL.eventName,
                        msg = errNoAd.message
                    )
                }
            } else {
                // Other ad types show in place, with NativeShowListener receiving the notify flag.
                slot.start(adType, NativeShowListener(notifyListener))
            }
        } else {
            AppLogger.e(ATDecoder.d("", ""))
            // Same init-state error mapping as InterstitialShowHandler.
            val error = when (AdShowManager.initState) {
                SdkInitState.NONE -> AdErrorCode.fromCode(10000017)
                SdkInitState.FAIL -> {
                    AdErrorCode(
                        10000018,
                        String.format(AdErrorCode.fromCode(10000018).message, AdShowManager.initErrorDetail)
                    )
                }
                SdkInitState.SUCCESS -> AdErrorCode.fromCode(10000003)
            }
            if (notifyListener) {
                // The full-screen adType reports through the interstitial callback keyed by
                // placement; others use the native callback keyed by adType.
                if (ATDecoder.d("", "") == adType) {
                    SdkCore.listener?.onInterstitialShowFail(placement, error)
                } else {
                    SdkCore.listener?.onNativeShowFail(adType, error)
                }
            }
            // Tracking happens whether or not the app is notified, always under the interstitial
            // event name.
            ThinkingAnalyticsHelper.trackEventWithCode(
                adId = adType, code = error.code,
                eventName = AdType.INTERSTITIAL.eventName,
                msg = error.message
            )
        }
        return true
    }
}
