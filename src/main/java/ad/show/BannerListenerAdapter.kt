package ad.show

import ad.display.AdEventListener
import com.evlaLin.mediation.sdk.EvlaLinSdkListener
import com.evlaLin.mediation.sdk.enums.AdErrorCode

/**
 * Banner 广告监听适配器
 *
 * 将 [ad.display.AdEventListener] 回调转发到 SDK 对外的 [EvlaLinSdkListener]。
 * 用于 Banner 广告的展示、移除和失败回调通知。
 */
class BannerListenerAdapter : AdEventListener {

    /**
     * Banner 广告展示失败回调，转发到外部监听器
     */
    override fun onShowFailed(placement: String, error: AdErrorCode) {
        SdkCore.listener?.onBannerShowFail(placement, error)
    }

    /**
     * Banner 广告已移除回调，转发到外部监听器
     */
    override fun onClosed(placement: String, belowBottom: Boolean) {
        SdkCore.listener?.onBannerRemoved(placement)
    }

    /**
     * Banner 广告展示成功回调，转发到外部监听器
     */
    override fun onShown(key: String) {
        SdkCore.listener?.onBannerShow(key)
    }
}
