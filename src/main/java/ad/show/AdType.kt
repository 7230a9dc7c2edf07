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

    // the ad pool's key for the type (the hidden type names are all alike here); the rest read the type's name
    val key: String get() = name
    val eventName: String get() = typeName
    fun label(): String = typeName
}
