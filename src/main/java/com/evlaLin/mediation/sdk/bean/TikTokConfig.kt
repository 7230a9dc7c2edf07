/*
 * Holds a nullable app id and secret, serializable via kotlinx.serialization.
 */
package com.evlaLin.mediation.sdk.bean

import kotlinx.serialization.Serializable

@Serializable
data class TikTokConfig(
  val app_id: String?,
  val app_secret: String?,
)
