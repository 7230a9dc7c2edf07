/*
 * Holds a reply's numeric code and message; @Serializable generates its serializer.
 */
package com.evlaLin.mediation.sdk.bean

import kotlinx.serialization.Serializable

@Serializable
data class AckResponse(

    val code: Int,

    val message: String

)
