/*
 * Serializable holder of one required integer, keyed by the name purchase_type.
 */
package com.evlaLin.mediation.sdk.bean

import kotlinx.serialization.Serializable

@Serializable
data class DataCheckBean(
    val purchase_type: Int
)
