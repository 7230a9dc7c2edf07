/*
 * Chooses one ad strategy per scene and keeps that choice across runs. loadStrategies takes a
 * cached channel from MMKV, or asks Adjust for the attribution network when none is cached.
 * applyStrategies parses the stored config list, picks one config per scene for that channel, and
 * then picks a strategy per scene. It either reuses a persisted strategy_id or draws a weighted
 * pick and persists it. It fills sceneConfigs and sceneStrategies, reports the sorted ids to
 * ThinkingAnalytics when they change, and sets strategiesReady or starts the update task.
 */
package app.ads

import android.text.TextUtils
import ad.callbacks.SdkCore
import ad.callbacks.StringAppender
import ad.callbacks.StringWithSuffix
import app.device.AppLogger
import app.device.MmkvStorage
import app.device.ThinkingAnalyticsHelper
import app.device.WeightedPicker
import com.adjust.sdk.Adjust
import com.adjust.sdk.AdjustAttribution
import com.google.gson.Gson
import com.squareup.moshi.Types
import com.evlaLin.mediation.sdk.bean.GameStrategy
import com.evlaLin.mediation.sdk.bean.GameStrategyConfig
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

object StrategyManager {

    /**
     * Scene name to chosen config, cleared and rebuilt on each apply. Insertion order follows the
     * order in which scenes first appear in the parsed list.
     */
    val sceneConfigs = LinkedHashMap<String, GameStrategyConfig>()
    /**
     * Holds only scenes whose chosen strategy has a non-null strategy_id.
     */
    val sceneStrategies = LinkedHashMap<String, GameStrategy>()
    var strategiesPending = false
    var strategiesReady = false

    fun loadStrategies() {
        // The cached value is passed straight to applyStrategies as the channel.
        val cached = MmkvStorage.instance.getString(StringDecoder.StringPool.decode("",""), "")
        if (cached.isBlank()) {
            // No cached channel, so strategies are applied later, inside the Adjust attribution
            // callback.
            Adjust.getAttribution { attr -> onAttribution(attr) }
            return
        }
        applyStrategies(cached)
    }

    fun onAttribution(attr: AdjustAttribution?) {
        // A null attribution or network falls back to a decoded default channel.
        var channel = attr?.network ?: StringDecoder.StringPool.decode("","")
        applyStrategies(channel)
    }

    fun applyStrategies(channel: String) {
        AppLogger.logDebugWithTag(AppLogger.tag, StringAppender.appendDecoded("", "", StringBuilder(), channel))
        val raw = MmkvStorage.instance.getString(StringDecoder.StringPool.decode("",""), "")
        // With no stored configs the update runs on Main and the method returns early, so the
        // existing scene maps keep their previous contents.
        if (TextUtils.isEmpty(raw)) {
            CoroutineScope(Dispatchers.Main).launch { gameStrategyUpdate() }
            return
        }
        val type = Types.newParameterizedType(MutableList::class.java, GameStrategyConfig::class.java)
        val rawList: List<GameStrategyConfig>? =
            ApiClient.moshi.adapter<List<GameStrategyConfig>>(type).fromJson(raw)
        val grouped = mutableMapOf<String, MutableList<GameStrategyConfig>>()
        // A null parse leaves grouped empty, so sceneConfigs is cleared and no scene gets a
        // strategy.
        rawList?.forEach { item ->
            if (!grouped.containsKey(item.scene_name)) grouped[item.scene_name] = mutableListOf()
            grouped[item.scene_name]?.add(item)
        }
        sceneConfigs.clear()
        grouped.forEach { (sceneName, items) ->
            println(StringAppender.appendDecoded("", "", StringBuilder(), sceneName))
            var picked: GameStrategyConfig? = null
            // Every item is checked, so the last config listing the channel wins. For items A and
            // B that both list channel x, B is picked.
            items.forEach { it ->
                if (it.channels.contains(channel)) picked = it
            }
            // No config lists the channel, so the scene falls back to its first config.
            if (picked == null && items.isNotEmpty()) picked = items.first()
            picked?.let { sceneConfigs[sceneName] = it }
        }
        sceneStrategies.clear()
        val strategyIds = mutableListOf<String>()
        sceneConfigs.forEach { (sceneName, _) ->
            val strategy = sceneConfigs[sceneName]?.strategy
            // A null or empty strategy list leaves the scene without a strategy.
            if (strategy != null && strategy.isNotEmpty()) {
                val currentStrategy = MmkvStorage.instance.getString(StringDecoder.StringPool.decode("","") + sceneName, "")
                var selected: GameStrategy? = null
                // Keep the strategy already assigned to this scene while it is still offered
                if (currentStrategy.isNotBlank()) {
                    val found = strategy.find { it -> it.strategy_id == currentStrategy }
                    if (found != null) {
                        selected = found
                        AppLogger.logDebugWithTag(
                            AppLogger.tag,
                            StringWithSuffix.appendDecoded("", "", StringBuilder(), sceneName)
                                .append(StringDecoder.StringPool.decode("","")).append(found).toString()
                        )
                    }
                }
                // The key combines the saved session with the scene name's md5, so the weighted
                // pick is seeded differently per scene. An index outside the list leaves the scene
                // unassigned. A valid pick is persisted so the next run can reuse it.
                if (selected == null) {
                    val rates = mutableListOf<Int>()
                    strategy.forEach { rates.add(it.rate) }
                    val userId = LoginManager.getSavedSession()
                    val md5Key = RequestSigner.md5(sceneName)
                    val idx = WeightedPicker.pickIndex(userId + md5Key, rates)
                    if (idx in strategy.indices) {
                        selected = strategy[idx]
                        MmkvStorage.instance.putString(StringAppender.appendDecoded("", "", StringBuilder(), sceneName), selected.strategy_id)
                        AppLogger.logDebugWithTag(
                            AppLogger.tag,
                            StringWithSuffix.appendDecoded("", "", StringBuilder(), sceneName)
                                .append(StringDecoder.StringPool.decode("","")).append(selected).toString()
                        )
                    }
                }
                // A chosen strategy with a null strategy_id is left out of both the id list and
                // sceneStrategies.
                selected?.let { chosen ->
                    chosen.strategy_id?.let { id ->
                        strategyIds.add(id)
                        sceneStrategies[sceneName] = chosen
                    }
                }
            }
        }
        // Sorting makes the comparison with the stored list independent of scene order.
        val sorted = strategyIds.sorted()
        try {
            val currentList = Gson().toJson(sorted)
            // Analytics are updated only when the id list differs from the stored one. The list is
            // stored only after the append succeeds, so a JSONException leaves the old value for
            // the next comparison.
            if (currentList != MmkvStorage.instance.getString(StringDecoder.StringPool.decode("",""), "")) {
                val json = JSONObject()
                val arr = JSONArray()
                sorted.forEach { arr.put(it) }
                json.put(StringDecoder.StringPool.decode("",""), arr)
                ThinkingAnalyticsHelper.getThinkingAnalytics()?.user_uniqAppend(json)
                MmkvStorage.instance.putString(StringDecoder.StringPool.decode("",""), currentList)
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        // With no SdkCore listener, strategies are ready at once. Otherwise readiness is cleared
        // and the update task is launched on Main.
        if (SdkCore.listener == null) {
            strategiesReady = true
        } else {
            strategiesReady = false
            CoroutineScope(Dispatchers.Main).launch { runStrategyUpdateTask() }
        }
        AppLogger.logDebugWithTag(AppLogger.tag, StringDecoder.StringPool.decode("",""))
    }
}
