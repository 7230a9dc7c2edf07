/*
 * Forwards the scene strategies to the SdkCore listener, doing nothing when none is set.
 */
package app.ads

import ad.callbacks.SdkCore

fun gameStrategyUpdate() {
    val listener = SdkCore.listener
    listener?.onGameStrategyUpdate(false, StrategyManager.sceneStrategies)
}
