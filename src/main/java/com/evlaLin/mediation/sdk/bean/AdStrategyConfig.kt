/*
 * A named scene and the list of strategies configured for it.
 */
package com.evlaLin.mediation.sdk.bean

data class AdStrategyConfig(
    val scene_name: String,
    val strategy: List<Strategy>
)
