/*
 * Serializable record of string-keyed integer counts for one date.
 */
package com.evlaLin.mediation.sdk.bean

import kotlinx.serialization.Serializable

/**
 * timesMap may be left out when decoding, giving an empty map that can be changed.
 */
@Serializable
data class DailyData(
    val date: String,
    val timesMap: MutableMap<String, Int> = mutableMapOf()
)
