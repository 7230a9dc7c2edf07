/*
 * Sends StrategyLoader's current scene strategies to SdkCore's listener, if one is set.
 */
package app.strategy

import ad.show.SdkCore

@Suppress("NOTHING_TO_INLINE", "EXTENSION_SHADOWED_BY_MEMBER")
class SessionSyncTask {

    suspend fun run() {
        SdkCore.listener?.onGameStrategyUpdate(true, StrategyLoader.sceneStrategies)
    }
}
