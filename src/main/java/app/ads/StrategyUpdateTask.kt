/*
 * Reports a strategy update, passing true and StrategyManager.sceneStrategies, to SdkCore's event
 * listener if one is set.
 */
package app.ads

import ad.callbacks.SdkCore

/**
 * StrategyUpdateTask.kt
 * 功能说明：策略更新回调任务
 */
suspend fun runStrategyUpdateTask() {
    SdkCore.getEvent()?.onGameStrategyUpdate(true, StrategyManager.sceneStrategies)
}
