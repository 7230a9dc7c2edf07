/*
 * Serializable product lists grouped as consumable, non-consumable and subscription; each may be
 * null.
 */
package com.evlaLin.mediation.sdk.bean

@kotlinx.serialization.Serializable
data class GpConfig (var consumableIds: MutableList<ProduceBean>?, var nonConsumableIds: MutableList<ProduceBean>?, var subscribeIds: MutableList<ProduceBean>?)
