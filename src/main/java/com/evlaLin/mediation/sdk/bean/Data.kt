/*
 * Serializable location record whose property names serve as keys; with no defaults, decoding
 * requires all eight string fields.
 */
package com.evlaLin.mediation.sdk.bean

import kotlinx.serialization.Serializable

@Serializable
data class Data(
    val city: String,
    val district: String,
    val global: String,
    val ip_address: String,
    val nation: String,
    val nation_name_en: String,
    val nation_name_en_abbr: String,
    val province: String
)
