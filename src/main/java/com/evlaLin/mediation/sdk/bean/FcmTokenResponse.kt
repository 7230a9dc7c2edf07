/*
 * Holds a status code and message decoded via kotlinx serialization.
 */
package com.evlaLin.mediation.sdk.bean

import kotlinx.serialization.Serializable

@Serializable
data class FcmTokenResponse(
    val code: Int,               // 状态码
    val message: String,         // 状态描述
)
