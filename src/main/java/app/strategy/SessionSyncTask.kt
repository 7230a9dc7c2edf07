package app.strategy

import ad.show.SdkHolder

@Suppress("NOTHING_TO_INLINE", "EXTENSION_SHADOWED_BY_MEMBER")
class SessionSyncTask {

    suspend fun run() {
        SdkHolder.listener?.onGameStrategyUpdate(true, StrategyLoader.sceneStrategies)
    }
}
