/*
 * Holds an app id and server URL, serializable via kotlinx.serialization.
 */
package com.evlaLin.mediation.sdk.bean

import kotlinx.serialization.Serializable

@Serializable
data class ThinkingConfig(
  var app_id: String,
  var server_url: String,
)
