package com.evlaLin.mediation.sdk.bean

import kotlinx.serialization.Serializable

/**
 * 登录接口响应
 *
 * [data] 可能为 null，[message] 为提示消息。
 */
@Serializable
data class UserLoginApiResponse(
    val code: Int,
    val message: String,
    val data: LoginResponse?
)
