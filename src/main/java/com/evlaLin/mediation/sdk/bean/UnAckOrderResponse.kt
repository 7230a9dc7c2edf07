package com.evlaLin.mediation.sdk.bean

import kotlinx.serialization.Serializable

/**
 * 未确认的订单列表响应
 *
 * @property code 响应码
 * @property data 未确认的订单列表，可能为 null
 * @property message 提示消息
 * @property trace_id 请求追踪 ID
 */
@Serializable
data class UnAckOrderResponse(
    val code: Int,
    val data: List<UnAckOrderBean>?,
    val message: String,
    val trace_id: String
)
