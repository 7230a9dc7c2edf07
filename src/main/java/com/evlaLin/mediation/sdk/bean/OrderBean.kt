/*
 * Serializable holder of one order id; toString joins decoded text, the id and a closing
 * parenthesis.
 */
package com.evlaLin.mediation.sdk.bean

import strings.StringDecoder
import kotlinx.serialization.Serializable

@Serializable
data class OrderBean(

    val w_order_id:String
) {
    override fun toString(): String {
        return "${StringDecoder.decode("", "")}${w_order_id})"
    }
}
