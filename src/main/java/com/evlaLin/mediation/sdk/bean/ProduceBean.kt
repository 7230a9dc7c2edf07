/*
 * Serializable product record pairing an id with a dollar price, both held as mutable strings.
 */
package com.evlaLin.mediation.sdk.bean

import strings.StringDecoder
import kotlinx.serialization.Serializable

@Serializable
data class ProduceBean(
    //商品Id
    var productId: String,
    //美元价格
    var dollar_price: String,

    ) {
    override fun toString(): String {
        // Decoded text goes before each field, and a closing parenthesis ends the string.
        return "${StringDecoder.decode("", "")}${productId}${StringDecoder.decode("", "")}${dollar_price})"
    }
}
