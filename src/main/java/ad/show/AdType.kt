package ad.show

import strings.StringDecoder

/**
 * The ad types (PlacementType names the same enum). [typeId] is the ad-format index the
 * revenue reports count and name by (EventTracker.reportEvent, ConfigNameLookup).
 */
enum class AdType(val typeId: Int, val typeName: String) {
    REWARD(3, StringDecoder.decode("", "")),
    INTERSTITIAL(1, StringDecoder.decode("", "")),
    BANNER(2, StringDecoder.decode("", "")),
    NATIVE(6, StringDecoder.decode("", "")),
    SPLASH(5, StringDecoder.decode("", ""));

    // the same name, as the callers read it
    val key: String get() = typeName
    val eventName: String get() = typeName
    fun label(): String = typeName
}
