/*
 * Holds an init result: status code, nullable DataBean payload, message and trace id.
 */
package com.evlaLin.mediation.sdk.bean

data class EventInitVo constructor(
    val code: Int,
    val data: DataBean?,
    val message: String,
    val traceId: String
) {
}
