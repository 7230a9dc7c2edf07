/*
 * Holds a send result's status code, message and trace id, without a payload.
 */
package com.evlaLin.mediation.sdk.bean

data class EventSendResponse constructor(
    val code: Int,
    val message: String,
    val traceId: String
) {
}
