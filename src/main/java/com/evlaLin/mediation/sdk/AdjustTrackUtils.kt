/*
 * Sends an AdjustEvent to the Adjust SDK only when SdkCore reports Adjust as initialised and the
 * event is non-null. Otherwise it logs and returns, and the event is dropped rather than queued.
 * Each event that is sent is logged as JSON via GsonUtils.
 */
package com.evlaLin.mediation.sdk

import strings.StringDecoder

import ad.show.SdkCore

import app.device.AppLogger
import app.device.GsonUtils

import com.adjust.sdk.Adjust
import com.adjust.sdk.AdjustEvent

/**
 * Adjust 事件追踪工具类
 * 提供安全的 Adjust 事件记录功能
 */
object AdjustTrackUtils {
    /**
     * 安全地记录 Adjust 事件
     */
    fun trackEvent(adjustEvent: AdjustEvent?) {
        SdkCore.application
        if (!SdkCore.adjustInitialized) {
            // 未启动或初始化失败
            AppLogger.logDebugWithTag(AppLogger.tag, StringDecoder.decode("", ""))
            return
        }

        // 检查事件对象
        if (adjustEvent == null) {
            AppLogger.logDebugWithTag(AppLogger.tag, StringDecoder.decode("", ""))
            return
        }

        // 添加事件到 SDK
        Adjust.trackEvent(adjustEvent)

        // 日志记录
        AppLogger.logDebugWithTag(AppLogger.tag, StringDecoder.decode("", "") + GsonUtils.toJson(adjustEvent))
    }
}
