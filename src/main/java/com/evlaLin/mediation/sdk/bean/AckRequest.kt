/*
 * A serializable holder of a purchase token and app fields; kotlinx.serialization uses the
 * snake_case property names as its keys.
 */
package com.evlaLin.mediation.sdk.bean

import kotlinx.serialization.Serializable

@Serializable
data class AckRequest(
    var app_id: String,
    var purchase_token: String,
    var ts: Int,
    var ver: String,
    var sdk_ver: String,
    var tz: String
)
