/*
 * Serializable holder for two tokens: the app's and the in-app revenue one.
 */
package com.evlaLin.mediation.sdk.bean

import kotlinx.serialization.Serializable

@Serializable
data class AdjustConfig(
    val app_token: String,
    val sdk_iap_revenue_token: String
)
