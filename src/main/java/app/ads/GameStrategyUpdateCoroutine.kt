package app.ads

import ad.show.SdkCore

fun gameStrategyUpdate() {
    val listener = SdkCore.listener
    listener?.onGameStrategyUpdate(false, StrategyManager.sceneStrategies)
}
