/*
 * Server reply with a code, a message and a nullable list of scene configs.
 */
package com.evlaLin.mediation.sdk.bean

data class AdStrategyConfigList(
    val code: Int,
    val data: List<AdStrategyConfig>?,
    val message: String
)
