/*
 * Mutable record of app id, gaid, product, timestamp, app and SDK versions and time zone,
 * encodable with kotlinx.serialization.
 */
package com.evlaLin.mediation.sdk.bean

import kotlinx.serialization.Serializable

/**
 * The generated serializer uses the snake_case property names as keys, so renaming a property
 * changes the encoded field.
 */
@Serializable
data class CreateOrderRequest(
    /*
    * app_id创建订单使用的id*/
    var app_id: String,
    var gaid: String,
    var w_type: Int,
    var w_product_name: String,
    /*
    * 时间戳
    * */
    var ts: Int,
    /*
    * 包版本号
    * */
    var ver: String,
    /*
    * 开发sdk的版本号
    * */
    var sdk_ver: String,
    /*
    * 时区字符串
    * */
    var tz: String,
)
