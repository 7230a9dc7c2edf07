/*
 * Plain wrapper around one ReportConfig, not marked Serializable like its neighbours.
 */
package com.evlaLin.mediation.sdk.bean

data class DataBean(
    val reportConfig: ReportConfig,
)
