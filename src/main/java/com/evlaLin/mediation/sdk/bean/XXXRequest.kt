/*
 * Holds one request's purchase data, signature, revenue, currency, order id, timestamp, versions
 * and time zone as a kotlinx-serializable value.
 */
package com.evlaLin.mediation.sdk.bean

import kotlinx.serialization.Serializable

@Serializable
data class XXXRequest(
    var app_id:String,
    var purchase_data:String,
    var signature:String,
    var gaid:String,
    var w_type:Int,
    var w_product_name:String,
    var w_d_revenue:String,
    var w_revenue:Double,
    var w_currency:String,
    var w_order_id:String,
    var ts:Int,
    var ver:String,
    var sdk_ver:String,
    var tz:String
)
