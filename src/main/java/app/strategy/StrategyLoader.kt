/*
 * Chooses mediation strategies per scene from a JSON config list kept in KeyValueStore.
 * loadStrategies() gets the attribution network, either stored or from Adjust, and hands it to
 * applyStrategies(). applyStrategies() groups configs by scene, picks one config and then one
 * strategy per scene, and refills sceneConfigs and sceneStrategies. The sorted chosen ids are
 * uploaded as a user property only when they differ from the last stored list. strategiesReady is
 * set directly when SdkCore.listener is null; otherwise a SessionSyncTask is launched on the main
 * dispatcher.
 */
package app.strategy

import app.ads.RequestSigner

import android.text.TextUtils
import app.device.AppLogger
import app.util.KeyValueStore
import app.util.ThinkingTracker
import app.util.WeightedSelector
import strings.StringDecoder as StringCipher
import com.adjust.sdk.Adjust
import com.adjust.sdk.AdjustAttribution
import com.google.gson.Gson
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.evlaLin.mediation.sdk.bean.GameStrategy
import com.evlaLin.mediation.sdk.bean.GameStrategyConfig
import ad.show.SdkCore
import strings.StringDecoder.Builder as StringAppend
import strings.StringDecoder as StringConcat
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import java.lang.reflect.Type

/**
 * Picks one strategy config per scene (preferring the one whose channels contain the Adjust network),
 * then one strategy per scene (the saved one, else a weighted pick), and reports the chosen
 * strategy ids when they change.
 */
internal object StrategyLoader {

    internal var loading: Boolean = false

    /**
     * Written only at the end of applyStrategies(). It becomes true only when no SdkCore.listener
     * is set.
     */
    internal var strategiesReady: Boolean = false

    /** scene name -> GameStrategyConfig */
    internal val sceneConfigs: LinkedHashMap<String, GameStrategyConfig> = LinkedHashMap()

    /** scene name -> GameStrategy */
    internal val sceneStrategies: LinkedHashMap<String, GameStrategy> = LinkedHashMap()

    /**
     * With a blank stored value, applyStrategies() runs from Adjust's attribution callback,
     * possibly after this method returns.
     */
    internal fun loadStrategies() {
        val networkValue: String =
            KeyValueStore.getString(StringCipher.decode("", ""), "")

        if (networkValue.isBlank()) {
            Adjust.getAttribution { attribution: AdjustAttribution? ->
                val algorithmNetwork = attribution?.network ?: StringCipher.decode("", "")
                applyStrategies(algorithmNetwork)
            }
        } else {
            applyStrategies(networkValue)
        }
    }

    internal fun applyStrategies(adjustNetwork: String) {
        AppLogger.logDebug(StringConcat.concat("", "", StringBuilder(), adjustNetwork))
        val mediationStrategiesData =
            KeyValueStore.getString(StringCipher.decode("", ""), "")
        // ===================策略应用===================
        val effectiveStrategies = mutableListOf<String>()
        // With no stored data, an update is launched and the method returns early. Both maps and
        // strategiesReady keep whatever an earlier run left.
        if (TextUtils.isEmpty(mediationStrategiesData)) {
            CoroutineScope(Dispatchers.Main).launch {
                GameStrategyUpdateLambda().invoke()
            }
            return
        }

        var rootElement: Any? = null
        val configListType: Type =
            Types.newParameterizedType(List::class.java, GameStrategyConfig::class.java)
        val moshi: Moshi = DebugFlags.moshi
        val jsonAdapter: JsonAdapter<List<GameStrategyConfig>> =
            moshi.adapter(configListType)
        rootElement = jsonAdapter.fromJson(mediationStrategiesData)

        // A LinkedHashMap keeps scenes in first-appearance order, so sceneConfigs follows the JSON
        // order.
        val groupedRoot: MutableMap<String, MutableList<GameStrategyConfig>> = LinkedHashMap()
        val configList = rootElement as? List<GameStrategyConfig>
        if (configList != null) {
            for (cfg in configList) {
                val placementName = cfg.scene_name
                var list = groupedRoot[placementName]
                if (list == null) {
                    list = ArrayList()
                    groupedRoot[placementName] = list
                }
                list.add(cfg)
            }
        }

        sceneConfigs.clear()
        for ((sceneName, gameStrategyConfigs) in groupedRoot) {
            println(StringConcat.concat("", "", StringBuilder(), sceneName))

            var config: GameStrategyConfig? = null
            for (gameStrategyConfig in gameStrategyConfigs) {
                // There is no break, so the last matching config wins. For example, configs A[x]
                // and B[x,y] with network x select B.
                if (gameStrategyConfig.channels.contains(adjustNetwork)) {
                    config = gameStrategyConfig
                }
            }

            // With no channel match, the first config in JSON order is used. Groups are never
            // empty, so every grouped scene gets a config.
            if (config == null && gameStrategyConfigs.isNotEmpty()) {
                config = gameStrategyConfigs.first()
            }
            if (config != null) {
                sceneConfigs[sceneName] = config
            }
        }

        sceneStrategies.clear()
        for (entry in sceneConfigs) {
            val cfg = sceneConfigs[entry.key]
            var bestStrategy: GameStrategy? = null

            val strategies = cfg?.strategy
            if (cfg != null && strategies != null && strategies.isNotEmpty()) {
                // A scene-based key holds the previously chosen id. The stored strategy is reused
                // only if that id still appears in the config.
                val prefsKey = StringCipher.decode("", "") + entry.key
                val strategyId = KeyValueStore.getString(prefsKey, "")
                if (!strategyId.isBlank()) {
                    for (s in strategies) {
                        if (s.strategy_id == strategyId) {
                            bestStrategy = s
                            break
                        }
                    }
                    if (bestStrategy != null) {
                        AppLogger.logDebug(
                            StringAppend.append("", "", StringBuilder(), entry.key)
                                .append(StringCipher.decode("", "")).append(bestStrategy).toString()
                        )
                    }
                }

                // No saved strategy for this scene: pick one by weight and remember it.
                if (bestStrategy == null) {
                    // Weights follow the strategy list order, so the returned index maps back to
                    // the same position.
                    val weights = ArrayList<Int>(strategies.size)
                    for (s in strategies) {
                        weights.add(s.rate)
                    }

                    val seedBase = KeyValueStore.getString(StringCipher.decode("", ""), "")
                    // The seed combines a stored value with a hash of the scene name, so different
                    // scenes get different seeds.
                    val seed = seedBase + RequestSigner.hashString(entry.key)
                    val idx = WeightedSelector.pickWeightedIndex(seed, weights)
                    // An index outside the list leaves bestStrategy null, and the scene gets no
                    // strategy.
                    if (idx in strategies.indices) {
                        bestStrategy = strategies[idx]
                        KeyValueStore.putString(
                            StringConcat.concat("", "", StringBuilder(), entry.key),
                            bestStrategy.strategy_id
                        )
                    }
                    if (bestStrategy != null) {
                        AppLogger.logDebug(
                            StringAppend.append("", "", StringBuilder(), entry.key)
                                .append(StringCipher.decode("", "")).append(bestStrategy).toString()
                        )
                    }

                }

            }

            if (bestStrategy != null) {
                val sid = bestStrategy.strategy_id
                // A strategy with a null id is left out of both sceneStrategies and the reported
                // list.
                if (sid != null) {
                    effectiveStrategies.add(sid)
                    sceneStrategies[entry.key] = bestStrategy
                }
            }
        }

        // 策略变化，重新上报
        val sortedStrategies = effectiveStrategies.sorted()
        try {
            // Sorting first makes the comparison independent of order. For example, ["s2","s1"]
            // and ["s1","s2"] both serialize as ["s1","s2"], so nothing is uploaded.
            val effectiveStrategiesStr = Gson().toJson(sortedStrategies)
            val lastEffective = KeyValueStore.getString(
                StringCipher.decode("", ""), ""
            )
            if (effectiveStrategiesStr != lastEffective) {
                val json = JSONObject()
                val array = JSONArray()
                for (id in sortedStrategies) {
                    array.put(id)
                }
                json.put(StringCipher.decode("", ""), array)
                // If getSdk() returns null, the upload is skipped, but the new list is still
                // stored below.
                ThinkingTracker.getSdk()?.user_uniqAppend(json)
                KeyValueStore.putString(
                    StringCipher.decode("", ""), effectiveStrategiesStr
                )
            }
        } catch (e: JSONException) {
            // A JSONException skips storing the list, so the next run compares against the old
            // value and reports again.
            e.printStackTrace()
        }
        if (SdkCore.listener == null) {
            strategiesReady = true
        } else {
            // With a listener present, readiness is reset to false and the session sync runs on
            // the main dispatcher.
            strategiesReady = false
            CoroutineScope(Dispatchers.Main).launch {
                    SessionSyncTask().run()
            }
        }
        AppLogger.logDebug(StringCipher.decode("", ""))
    }

}
