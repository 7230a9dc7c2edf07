/*
 * Holds one serializable record of a purchase token, product name and quantity, with a custom
 * toString built from those three fields.
 */
package com.evlaLin.mediation.sdk.bean

import strings.StringDecoder
import kotlinx.serialization.Serializable

@Serializable
data class UnAckOrderBean(
    val purchase_token: String,
    val w_product_name: String,
    val quantity: Int
) {
    /**
     * Puts a StringDecoder.decode piece before each field, in declared order, and ends the text
     * with a closing parenthesis.
     */
    override fun toString(): String {
        return (StringDecoder.decode("", "") + purchase_token +
                StringDecoder.decode("", "") + w_product_name +
                StringDecoder.decode("", "") + quantity +
                ")")
    }
}
