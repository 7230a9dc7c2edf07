/*
 * Holds the SDK configuration as one serializable record of nested configs, URLs, package and app
 * identifiers, signatures and a version number.
 */
package com.evlaLin.mediation.sdk.bean

import kotlinx.serialization.Serializable

/**
 * Only tiktok_config has a default, so decoding treats every other property as required, nullable
 * ones included, and property names serve as keys.
 */
@Serializable
data class SDKConfig(
    val ad_config: AdConfig,
    val urlOfPrivacy: String,
    val urlOfTerms: String,
    val adjust_config: AdjustConfig,
    val fb_config: FbConfig,
    val gp_config: GpConfig,
    val package_name: String,
    val sdk_app_id: String,
    val sdk_sign: List<String>,
    val ta_config: ThinkingConfig?,
    val config_version: Int,
    val app_name: String?,
    val web_client_id: String?,
    val tiktok_config: TikTokConfig? = null
)
