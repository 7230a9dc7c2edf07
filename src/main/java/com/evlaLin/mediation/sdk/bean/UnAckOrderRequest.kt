/*
 * Serializable data class carrying app_id, gaid, ts, ver, sdk_ver and tz; all six are var, so they
 * can change after construction.
 */
package com.evlaLin.mediation.sdk.bean

import strings.StringDecoder
import kotlinx.serialization.Serializable

@Serializable
data class UnAckOrderRequest(
    var app_id: String,
    var gaid: String,
    var ts: Int,
    var ver: String,
    var sdk_ver: String,
    var tz: String
) {
    /**
     * Puts a StringDecoder.decode piece before each of the six fields in declared order and ends
     * with a closing parenthesis, so the text shows current values.
     */
    override fun toString(): String {
        return (StringDecoder.decode("", "") + app_id +
                StringDecoder.decode("", "") + gaid +
                StringDecoder.decode("", "") + ts +
                StringDecoder.decode("", "") + ver +
                StringDecoder.decode("", "") + sdk_ver +
                StringDecoder.decode("", "") + tz +
                ")")
    }
}
