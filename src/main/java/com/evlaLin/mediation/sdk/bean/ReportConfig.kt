package com.evlaLin.mediation.sdk.bean

import strings.StringDecoder

/**
 * @param  batchSize      批量写入的事件数量
 * @param  immediateEventNames 需要立刻写入的事件名称列表
 * @param  periodSeconds  全量执行的间隔周期
 * @param  heartPeriodSeconds 上报一次心跳时间间隔
 */
data class ReportConfig (
    val batchSize:Int,
    val immediateEventNames:List<String>?,
    val periodSeconds:Int,
    val heartPeriodSeconds:Int? = 60
) {
    override fun toString(): String {
        return "${StringDecoder.decode("", "")}$batchSize${StringDecoder.decode("", "")}$immediateEventNames${StringDecoder.decode("", "")}$periodSeconds${StringDecoder.decode("", "")}$heartPeriodSeconds)"
    }
}
