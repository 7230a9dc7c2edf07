/*
 * Holds a serializable name and appKey pair and renders both in toString.
 */
package com.evlaLin.mediation.sdk.bean

import strings.StringDecoder
import app.serial.StringAppender
import kotlinx.serialization.Serializable

@Serializable
data class BusinessBean(
    var name: String,
    var appKey: String = ""
) {
    /**
     * The result is whatever StringAppender returns after adding appKey with a ')' separator.
     */
    override fun toString(): String = with(StringBuilder()) {
        append(StringDecoder.decode("", ""))
        append(name)
        append(StringDecoder.decode("", ""))
        StringAppender.appendWithSeparator(this, appKey, ')')
    }
}
