package ad.callbacks

import com.evlaLin.mediation.sdk.enums.AdErrorCode
import ad.core.AdEventListener

class NoopRewardVideoListener : AdEventListener {
    override fun onRewardShowNoop(countryCode: String) {}
    override fun onRewardCloseNoop(countryCode: String, rewarded: Boolean) {}
    override fun onRewardShowFailNoop(countryCode: String, errorCode: AdErrorCode) {}
}
