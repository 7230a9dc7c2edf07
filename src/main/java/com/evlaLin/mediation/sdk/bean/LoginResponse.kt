/*
 * Serializable login result carrying user and device identifiers, where access_token and open_id
 * are nullable.
 */
package com.evlaLin.mediation.sdk.bean

import kotlinx.serialization.Serializable

@Serializable
data class LoginResponse(
    val uuid: String,
    val reg_time: Long,
    val access_token: String?,
    val device_uuid: String,
    val open_id: String?
)
