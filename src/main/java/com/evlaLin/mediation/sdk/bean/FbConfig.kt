/*
 * Facebook settings decoded by kotlinx.serialization. Keys must match the snake_case names, and
 * all three are required because none has a default.
 */
package com.evlaLin.mediation.sdk.bean

import kotlinx.serialization.Serializable

@Serializable
data class FbConfig(
    val facebook_client_token: String,
    val facebook_id: String,
    val facebook_login_protocal_scheme: String
) {
}
