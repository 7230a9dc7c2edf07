package ad.callbacks

import strings.StringDecoder

object AdSlots {
    val rewardVideoSlot = StringDecoder.decode("", "")
    val interstitialSlot = StringDecoder.decode("", "")
    val bannerSlot = StringDecoder.decode("", "")
    val splashSlot = StringDecoder.decode("", "")
    val nativeSlot = StringDecoder.decode("", "")
    val feedSlot = StringDecoder.decode("", "")
    val drawSlot = StringDecoder.decode("", "")
    val appOpenSlot = StringDecoder.decode("", "")

    init {
        StringDecoder.decode("", "")
    }

    val fallbackSlot = StringDecoder.decode("", "")

    fun isKnownSlot(code: String): Boolean {
        return code == rewardVideoSlot || code == interstitialSlot ||
            code == bannerSlot || code == splashSlot ||
            code == nativeSlot || code == feedSlot ||
            code == drawSlot || code == appOpenSlot ||
            code == fallbackSlot
    }
}
