/*
 * Runs a ServerTimeSyncTask on the IO dispatcher with the grouped scene configs and the
 * GameStrategyConfigList class, returning its nullable result.
 */
package app.ads

import com.evlaLin.mediation.sdk.bean.GameStrategyConfig
import com.evlaLin.mediation.sdk.bean.GameStrategyConfigList
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class StrategyLoadJob(private val configs: MutableMap<String, MutableList<GameStrategyConfig>>) {
    suspend fun run(): GameStrategyConfigList? = withContext(
        Dispatchers.IO,
        ServerTimeSyncTask(configs, StringDecoder.StringPool.decode("",""), GameStrategyConfigList::class.java)
    )
}
