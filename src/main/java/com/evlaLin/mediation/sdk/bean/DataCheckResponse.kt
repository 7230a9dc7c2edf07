/*
 * Models a serialized response of an integer code, a message and nullable data.
 */
package com.evlaLin.mediation.sdk.bean

import kotlinx.serialization.Serializable

/**
 * Data is nullable, so a response may carry no payload.
 */
@Serializable
internal data class DataCheckResponse(
    val code: Int,
    val message: String,
    val data: DataCheckBean?
)
