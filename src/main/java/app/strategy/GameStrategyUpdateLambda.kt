/*
 * Reports the current scene strategies to the SDK listener, if one is set.
 */
package app.strategy

import ad.show.SdkCore

class GameStrategyUpdateLambda : Function0<Unit> {
    override fun invoke() {
        SdkCore.listener?.onGameStrategyUpdate(
            false,
            StrategyLoader.sceneStrategies
        )
    }
}
