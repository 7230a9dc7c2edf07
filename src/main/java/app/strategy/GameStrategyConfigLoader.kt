/*
 * Fetches a GameStrategyConfigList by running a ConfigFetchTask on Dispatchers.IO with the given
 * config map, so the caller's thread is not blocked; the result may be null.
 */
package app.strategy

import com.evlaLin.mediation.sdk.bean.GameStrategyConfigList
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class GameStrategyConfigLoader(private val configs: Map<String, Any?>) {
    suspend fun run(): GameStrategyConfigList? {
        ApiConfig.isGz
        return withContext(Dispatchers.IO) {
            ConfigFetchTask(
                configs, StringDecoder.decode("", ""),
                GameStrategyConfigList::class.java
            ).run()
        }
    }
}
