package app.ads

import ad.show.SdkCore

/**
 * StrategyUpdateTask.kt
 * 功能说明：策略更新回调任务
 */
suspend fun runStrategyUpdateTask() {
    SdkCore.listener?.onGameStrategyUpdate(true, StrategyManager.getSceneStrategies())
}
