/*
 * Immutable serializable record whose snake_case property names serve as the serialized keys; the
 * ad type is a plain string.
 */
package com.evlaLin.mediation.sdk.bean

import kotlinx.serialization.Serializable

@Serializable
data class AdPosBean(
    val ad_pos:String,
    val ad_type:String,
    val is_low:Boolean,
)
