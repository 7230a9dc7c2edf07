/*
 * Fetches the ad strategy config list by handing the given parameters and a decoded path to a
 * form-post task on the IO dispatcher, returning its result.
 */
package app.strategy

import com.evlaLin.mediation.sdk.bean.AdStrategyConfigList
import com.evlaLin.mediation.sdk.bean.ApiResult
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

object ConfigFetchTask {
    suspend fun run(params: MutableMap<String, String>): ApiResult<AdStrategyConfigList> {
        val path = StringDecoder.decode("", "")
        return withContext(Dispatchers.IO) { TimeSyncFormPostTask(params, path, AdStrategyConfigList::class.java).execute() }
    }
}
