/*
 * Serializable, mutable record pairing an ad's name and AdType with its business, position and
 * low-flag values.
 */
package com.evlaLin.mediation.sdk.bean

import ad.show.AdType
import kotlinx.serialization.Serializable

@Serializable
data class AdConfigBean(
    var name: String,
    var type: AdType,
    var business: String,
    var adPosition: String,
    var isLow: Boolean,
)
