/*
 * Serializable reply holding an integer code, a message and an OrderBean; all three fields lack
 * defaults, so decoding requires each key.
 */
package com.evlaLin.mediation.sdk.bean

import kotlinx.serialization.Serializable

@Serializable
data class CreateOrderResponse(
    val code: Int,
    val message: String,
    val data: OrderBean
)
