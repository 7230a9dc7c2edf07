/*
 * Holds one serializable configuration record: four string fields plus five nullable lists of
 * AdPosBean, with a toString that prints every field value in declaration order.
 */
package com.evlaLin.mediation.sdk.bean

import strings.StringDecoder
import kotlinx.serialization.Serializable

/**
 * kotlinx.serialization generates the encoder and decoder; the five list fields may be null, while
 * the string fields have no defaults and so must be present.
 */
@Serializable
data class AdConfig(
    val default_sdk_type: String,
    val admob_application_id: String,
    val bannerIds: List<AdPosBean>?,
    val interIds: List<AdPosBean>?,
    val is_appKey: String,
    val max_appKey: String,
    val max_review_api_key: String,
    val nativeIds: List<AdPosBean>?,
    val rewardIds: List<AdPosBean>?,
    val splashIds: List<AdPosBean>?
) {
    /**
     * Puts a StringDecoder.decode result before each of the ten fields, in declaration order, and
     * ends with a closing parenthesis; a null list prints as null.
     */
    override fun toString(): String =
        "${StringDecoder.decode("", "")}${default_sdk_type}${StringDecoder.decode("", "")}${admob_application_id}${StringDecoder.decode("", "")}${bannerIds}${StringDecoder.decode("", "")}${interIds}${StringDecoder.decode("", "")}${is_appKey}${StringDecoder.decode("", "")}${max_appKey}${StringDecoder.decode("", "")}${max_review_api_key}${StringDecoder.decode("", "")}${nativeIds}${StringDecoder.decode("", "")}${rewardIds}${StringDecoder.decode("", "")}${splashIds})"
}
