/*
 * Ad kinds that can be banned, each with a numeric id and a name. ALL takes 0 and each single kind
 * a distinct id from 1 to 5. These ids differ from AdType's typeId, so the two cannot be swapped.
 */
package com.evlaLin.mediation.sdk.enums

import strings.StringDecoder

enum class AdBanType(private val adType: Int, private val adTypeName: String) {
    ALL(0, StringDecoder.decode("", "")),
    REWARD(1, StringDecoder.decode("", "")),
    INSERT(2, StringDecoder.decode("", "")),
    SPLASH(3, StringDecoder.decode("", "")),
    NATIVE(4, StringDecoder.decode("", "")),
    BANNER(5, StringDecoder.decode("", ""));

    fun getAdType(): Int = adType

    fun getAdTypeName(): String = adTypeName
}
