/*
 * Keeps the ad strategy state for the whole process in one object. The init block seeds built-in
 * strategies, and loadStrategies reads remote per-scene configs from the key-value store. For each
 * scene, pickStrategy either reuses a strategy id saved for that scene or makes a new weighted
 * pick and saves it. The strategy of one particular scene goes to applyAdConditions, which
 * overwrites the shared fields (ad flags, limit, SDK type, ranges, event list, announcement) and
 * may open the announcement screen. logEvent2 later reads firebaseEvents to decide whether an ad
 * event is sent to Firebase.
 */
package app.strategy

import app.ads.RequestSigner

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import strings.StringDecoder
import strings.StringDecoder.Builder as BuilderAppender
import ad.show.SdkCore
import strings.StringDecoder as StringAppender
import strings.StringDecoder as StringFinisher
import app.device.AppExecutor
import app.device.AppLogger
import app.device.MmkvStorage
import com.evlaLin.mediation.dialog.GameAnnouncementActivity
import app.util.JsonUtils
import app.util.KeyValueStore
import app.util.ThinkingTracker
import app.util.WeightedSelector
import cn.thinkingdata.analytics.TDAnalytics
import com.google.firebase.analytics.analytics
import com.google.firebase.Firebase
import com.google.gson.Gson
import com.squareup.moshi.Types
import com.evlaLin.mediation.sdk.EvlaLinSdk
import com.evlaLin.mediation.sdk.bean.AdStrategyConfig
import com.evlaLin.mediation.sdk.bean.Strategy
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

object AdStrategyManager {
    /**
     * Keyed by scene_name, so a later config with the same name replaces an earlier one; nothing
     * here removes entries.
     */
    val sceneConfigs = mutableMapOf<String, AdStrategyConfig>()
    /**
     * Built-in strategies only; getStrategy reads this map and never sceneConfigs. pickStrategy
     * has a local of the same name that holds a scene's remote list instead.
     */
    val strategies = mutableMapOf<String, Strategy>()

    /**
     * Starts as a decoded literal from init, is replaced on every applyAdConditions call that
     * reaches its SDK-type step, and is mapped further by resolveSdkType.
     */
    var defaultSdkType: String = ""

    /**
     * Stays null until some strategy carries a non-blank extra string; a later strategy without
     * one leaves the earlier map in place. weightMap below follows the same rule.
     */
    var extraParams: MutableMap<String, String>? = null
    var weightMap: Map<String, Double>? = null
    /**
     * rateRange holds three ints and timeRange two; applyAdConditions reassigns both on every run,
     * falling back to [0, 2, 100] and [0, 30].
     */
    var rateRange : List<Int>? = null
    var timeRange : List<Int>? = null
    /**
     * These three are reset on each applyAdConditions run that finds an ad_cond map, to the parsed
     * value or to false/0.
     */
    var interstitialEnabled = false
    var rewardEnabled = false
    var adLimit = 0

    /**
     * Set to true by startLoading; nothing in this object sets it back to false, so later calls
     * are ignored until something else clears it.
     */
    var loadingInProgress = false
    var lastFetchTime = 0L
    /**
     * Both come from one ad_cond entry, split into an on/off part and the text shown by the
     * announcement screen.
     */
    var announcementEnabled = false
    var announcementText = ""

    // strategies fetched; the action run once they are (or the wait ends); a wait is running
    var debugEnabled = false
    var strategyStore: ((Boolean) -> Boolean)? = null
    var dirty = false

    /**
     * Guards against re-entry, then runs the fetch in a new Main-dispatcher scope that is not
     * kept, so it can't be cancelled from here.
     */
    fun startLoading(adjustNetwork: String) {
        if (loadingInProgress) {
            AppLogger.logDebug(AppLogger.TAG, StringDecoder.decode("", ""))
            return
        }
        loadingInProgress = true
        CoroutineScope(Dispatchers.Main).launch { StrategyFetchRetry.run(adjustNetwork) }
    }

    /**
     * Runs once, on first access of the object. Each entry reuses key, so if two decoded ids were
     * equal the later entry would replace the earlier. The entry built at 137 is the only one with
     * 1 as its second argument. Its map reads default_sdk_type when the object is first touched,
     * so a config loaded afterwards is not seen there.
     */
    init {
        strategies.clear()
        var key = StringDecoder.decode("", "")
        strategies[key] = Strategy(mutableMapOf<String, Any>(
            StringDecoder.decode("", "") to 3,
            StringDecoder.decode("", "") to StringDecoder.decode("", ""),
            StringDecoder.decode("", "") to 5,
            StringDecoder.decode("", "") to 9999,
            StringDecoder.decode("", "") to true
        ), 0, 100, "")

        key = StringDecoder.decode("", "")
        strategies[key] = Strategy(mutableMapOf<String, Any>(
            StringDecoder.decode("", "") to 4,
            StringDecoder.decode("", "") to 5,
            StringDecoder.decode("", "") to 2,
            StringDecoder.decode("", "") to 30
        ), 0, 100, "")

        key = StringDecoder.decode("", "")
        strategies[key] = Strategy(mutableMapOf<String, Any>(
            StringDecoder.decode("", "") to 6,
            StringDecoder.decode("", "") to 5,
            StringDecoder.decode("", "") to 2,
            StringDecoder.decode("", "") to 30
        ), 0, 100, "")

        key = StringDecoder.decode("", "")
        strategies[key] = Strategy(mutableMapOf<String, Any>(
            StringDecoder.decode("", "") to 5,
            StringDecoder.decode("", "") to 5,
            StringDecoder.decode("", "") to 3,
            StringDecoder.decode("", "") to 30
        ), 0, 100, "")

        key = StringDecoder.decode("", "")
        strategies[key] = Strategy(mutableMapOf<String, Any>(
            StringDecoder.decode("", "") to 0,
            StringDecoder.decode("", "") to 30,
            StringDecoder.decode("", "") to 5,
            StringDecoder.decode("", "") to 180,
            StringDecoder.decode("", "") to 30
        ), 0, 100, "")

        key = StringDecoder.decode("", "")
        strategies[key] = Strategy(mutableMapOf<String, Any>(
            StringDecoder.decode("", "") to 3,
            StringDecoder.decode("", "") to 5,
            StringDecoder.decode("", "") to 9999
        ), 0, 100, "")

        key = StringDecoder.decode("", "")
        strategies[key] = Strategy(mutableMapOf<String, Any>(
            StringDecoder.decode("", "") to 3,
            StringDecoder.decode("", "") to 5,
            StringDecoder.decode("", "") to 20
        ), 0, 100, "")

        key = StringDecoder.decode("", "")
        strategies[key] = Strategy(mutableMapOf<String, Any>(
            StringDecoder.decode("", "") to 3,
            StringDecoder.decode("", "") to 5,
            StringDecoder.decode("", "") to 20
        ), 0, 100, "")

        key = StringDecoder.decode("", "")
        strategies[key] = Strategy(mutableMapOf<String, Any>(
            StringDecoder.decode("", "") to true,
            StringDecoder.decode("", "") to false,
            StringDecoder.decode("", "") to 0,
            StringDecoder.decode("", "") to false,
            StringDecoder.decode("", "") to false,
            StringDecoder.decode("", "") to (SdkCore.loadSdkConfig()?.ad_config?.default_sdk_type ?: StringDecoder.decode("", ""))
        ), 1, 100, "")

        key = StringDecoder.decode("", "")
        strategies[key] = Strategy(mutableMapOf<String, Any>(
            StringDecoder.decode("", "") to 15
        ), 0, 100, "")

        // These ranges match the fallbacks applyAdConditions uses, so readers see the same values
        // before any remote config is applied.
        defaultSdkType = StringDecoder.decode("", "")
        rateRange = listOf<Int>(0, 2, 100)
        timeRange = listOf<Int>(0, 30)
    }

    /**
     * Returns null for any id not seeded in init.
     */
    fun getStrategy(strategyId: String): Strategy? {
        return strategies[strategyId]
    }

    /**
     * Returns early when nothing is stored. A parse failure thrown by the Moshi adapter reaches
     * the caller, because the try below only covers the tracking step.
     */
    fun loadStrategies() {
        val strategyConfigJson = KeyValueStore.getString(StringDecoder.decode("", ""), "")
        if (TextUtils.isEmpty(strategyConfigJson)) return
        val listType = Types.newParameterizedType(MutableList::class.java, AdStrategyConfig::class.java)
        val adapter = DebugFlags.moshi.adapter<List<AdStrategyConfig>>(listType)
        val json = adapter.fromJson(strategyConfigJson)
        // Collects each scene's chosen strategy id in scene order, keeping duplicates; scenes with
        // no pick add nothing.
        val list = ArrayList<String>()
        if (json != null) {
            for (conf in json) {
                sceneConfigs[conf.scene_name] = conf
                AppLogger.logDebug(AppLogger.TAG, StringDecoder.decode("", "") + conf.scene_name + StringDecoder.decode("", "") + conf)
                val strategy = pickStrategy(conf.scene_name)
                val id = strategy?.strategy_id
                if (id != null) {
                    list.add(id)
                }
                // Only the scene whose name matches this literal drives the shared conditions. If
                // it has no pick, the null strategy makes applyAdConditions fall back to a
                // built-in one.
                if (StringDecoder.decode("", "") == conf.scene_name) {
                    applyAdConditions(strategy)
                }
            }
        }
        // uniq is a sorted copy of list; duplicates are kept.
        val uniq = list.sorted()
        try {
            // Change detection compares the JSON of the unsorted list with the stored JSON. Only
            // on a difference are the sorted ids appended to the analytics user property and the
            // new JSON stored. For example, picks ["b","a"] store ["b","a"] and append ["a","b"],
            // and the same ids in another order count as a change.
            val afJson =  Gson().toJson(list)
            if (afJson != KeyValueStore.getString(StringDecoder.decode("", ""), "")) {
                val uniqSta_id = JSONObject()
                val jsonArray = JSONArray()
                for (item in uniq) {
                    jsonArray.put(item)
                }
                uniqSta_id.put(StringDecoder.decode("", ""), jsonArray)
                ThinkingTracker.getSdk()?.user_uniqAppend(uniqSta_id)
                KeyValueStore.putString(StringDecoder.decode("", ""), afJson)
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        AppLogger.logDebug(AppLogger.TAG, StringDecoder.decode("", ""))
    }

    /**
     * Returns null when the scene is unknown or has no strategies.
     */
    fun pickStrategy(scene: String): Strategy? {
        if (!sceneConfigs.containsKey(scene)) return null
        val cfg = sceneConfigs[scene]
        val strategies = cfg?.strategy
        if (strategies.isNullOrEmpty()) return null
        // A strategy already assigned to this scene wins over a new weighted pick
        val cachedId = KeyValueStore.getString(StringDecoder.decode("", "") + scene, "")
        // A saved id that no longer matches any strategy falls through to a fresh pick, which
        // overwrites the saved value.
        if (cachedId.isNotBlank()) {
            strategies.firstOrNull { it.strategy_id == cachedId }?.let { return it }
        }
        // Weights are each strategy's rate, and the selector is seeded with the stored uid plus a
        // hash of the scene name. An index outside the list returns null and stores nothing.
        val weights = strategies.map { it.rate }
        val uid = KeyValueStore.getString(StringDecoder.decode("", ""), "")
        val index = WeightedSelector.pickWeightedIndex(uid +  RequestSigner.hashString(scene), ArrayList(weights))
        if (index in strategies.indices) {
            val chosen = strategies[index]
            KeyValueStore.putString(StringAppender.format("", "", StringBuilder(), scene), chosen.strategy_id)
            return chosen
        }
        return null
    }

    /**
     * Splits into pairs, then splits each pair only at its first separator, so extra separators
     * stay in the value. Pairs without a separator are skipped, and a repeated key keeps its last
     * value.
     */
    fun parseParams(raw: String): MutableMap<String, String> {
        val pairs = raw.split(Regex(StringDecoder.decode("", ""))).filter { it.isNotEmpty() }
        val out = mutableMapOf<String, String>()
        for (p in pairs) {
            val kv = p.split(Regex(StringDecoder.decode("", "")), 2)
            if (kv.size != 2) continue
            out[kv[0]] = kv[1]
        }
        return out
    }

    /**
     * Each line is split at its first key separator into a key and a value list. Each non-blank
     * value becomes key_value, so key k with values x and y gives k_x and k_y. Order and
     * duplicates are kept. Any exception discards partial results and returns an empty list.
     */
    fun parseEventList(raw: String): List<String> {
        if (raw.isBlank()) return emptyList()
        val out = mutableListOf<String>()
        return try {
            val parts = raw.trim().split(StringDecoder.decode("", ""))
            for (p in parts) {
                val line = p.trim()
                if (line.isEmpty()) continue
                val kv = line.split(StringDecoder.decode("", ""), limit = 2)
                if (kv.size != 2) continue
                val key = kv[0].trim()
                val valuesRaw = kv[1].trim()
                if (key.isEmpty() || valuesRaw.isEmpty()) continue
                val vals = valuesRaw.split(StringDecoder.decode("", ""))
                for (v in vals) {
                    val vv = v.trim()
                    if (vv.isEmpty()) continue
                    out.add(key + "_" + vv)
                }
            }
             out
        } catch (_: Exception) {
            emptyList()
        }
    }

    /**
     * Entries without a separator or with a non-numeric value are skipped, so key a with 1.5 is
     * kept and key b with x is dropped; toMap keeps the last value for a repeated key.
     */
    fun parseWeights(raw: String): Map<String, Double> {
        val items = raw.split(StringDecoder.decode("", "")).filter { it.isNotEmpty() }
        val out = mutableListOf<Pair<String, Double>>()
        items.forEach { item ->
            val kv = item.split(StringDecoder.decode("", ""), limit = 2)
            if (kv.size != 2) return@forEach
            val key = kv[0]
            val value = kv[1].toDoubleOrNull() ?: return@forEach
            out.add(key to value)
        }
        return out.toMap()
    }

    /**
     * Two particular values of defaultSdkType each turn into one of two results, depending on
     * whether the lowercased adjust network equals a literal. A null or blank network takes the
     * second result, and any other value is returned unchanged.
     */
    fun resolveSdkType(): String {
        return when (defaultSdkType) {
            StringDecoder.decode("", "") -> {
                val net = (SdkCore.adjustNetwork ?: "")
                if (net.isNotBlank() && StringDecoder.decode("", "") == net.lowercase()) StringDecoder.decode("", "") else StringDecoder.decode("", "")
            }
            StringDecoder.decode("", "") -> {
                val net = (SdkCore.adjustNetwork ?: "")
                if (net.isNotBlank() && StringDecoder.decode("", "") == net.lowercase()) StringDecoder.decode("", "") else StringDecoder.decode("", "")
            }
            else -> defaultSdkType
        }
    }

    /**
     * A null strategy falls back to a built-in one. When no ad_cond map is found, the method
     * returns and every shared field keeps its previous value.
     */
    fun applyAdConditions(strategy: Strategy?) {
        val cond = (strategy ?: getStrategy(StringDecoder.decode("", "")))?.ad_cond ?: return
        val openLogKey = StringDecoder.decode("", "")
        val openLog = if (cond.containsKey(openLogKey)) {
            try {
                val v = cond[openLogKey]
                // Booleans are used as is and strings are parsed strictly, so only exact
                // "true"/"false" count. "TRUE" or a number falls back to the default, which is
                // true here and false for the other flags.
                v as? Boolean ?: (v as? String)?.toBooleanStrictOrNull() ?: true
            } catch (e: Exception) {
                e.printStackTrace()
                true
            }
        } else {
            true
        }

        val interstitialKey = StringDecoder.decode("", "")
        interstitialEnabled =  if (cond.containsKey(interstitialKey)) {
            try {
                val v = cond[interstitialKey]
                v as? Boolean ?: (v as? String)?.toBooleanStrictOrNull() ?: false
            } catch (e: Exception) {
                e.printStackTrace()
                false
            }
        } else {
            false
        }

        val rewardKey = StringDecoder.decode("", "")
        rewardEnabled =  if (cond.containsKey(rewardKey)) {
            try {
                val v = cond[rewardKey]
                v as? Boolean ?: (v as? String)?.toBooleanStrictOrNull() ?: false
            } catch (e: Exception) {
                e.printStackTrace()
                false
            }
        } else {
            false
        }

        val adLimitKey = StringDecoder.decode("", "")
        // Numbers are truncated, so 2.9 gives 2. A string must be a plain integer: "3" gives 3,
        // but "3.0" gives 0.
        adLimit = if (cond.containsKey(adLimitKey)) {
            try {
                val v = cond[adLimitKey]
                when (v) {
                    is Number -> v.toInt()
                    is String -> v.toIntOrNull() ?: 0
                    else -> 0
                }
            } catch (e: Exception) {
                e.printStackTrace()
                0
            }
        } else {
            0
        }

        val sdkTypeKey = StringDecoder.decode("", "")
        val sdkTypeFallback = SdkCore.loadSdkConfig()?.ad_config?.default_sdk_type ?: StringDecoder.decode("", "")
        // A key present with a null value turns into the string "null" through toString. Only the
        // literal sentinel switches to the SDK config's default type.
        defaultSdkType =  if (cond.containsKey(sdkTypeKey)) {
            try {
                val st = cond[sdkTypeKey].toString()
                if (st == StringDecoder.decode("", "")) sdkTypeFallback else st
            } catch (e: Exception) {
                e.printStackTrace()
                sdkTypeFallback
            }
        } else {
            sdkTypeFallback
        }

        val dirtyKey = StringDecoder.decode("", "")
        val dirty =  if (cond.containsKey(dirtyKey)) {
            try {
                val v = cond[dirtyKey]
                v as? Boolean ?: (v as? String)?.toBooleanStrictOrNull() ?: false
            } catch (e: Exception) {
                e.printStackTrace()
                false
            }
        } else {
            false
        }
        // The tracker flags come from these locals; the object's own dirty and debugEnabled fields
        // are not written here.
        ThinkingTracker.isTrackingEnabled = dirty

        val debugKey = StringDecoder.decode("", "")
        val debugEnabled =  if (cond.containsKey(debugKey)) {
            try {
                val v = cond[debugKey]
                v as? Boolean ?: (v as? String)?.toBooleanStrictOrNull() ?: false
            } catch (e: Exception) {
                e.printStackTrace()
                false
            }
        } else {
            false
        }
        ThinkingTracker.isLogEnabled = debugEnabled

        val extraKey = StringDecoder.decode("", "")
        val extra =  if (cond.containsKey(extraKey)) {
            try {
                val v = cond[extraKey].toString()
                if (v == StringDecoder.decode("", "")) "" else v
            } catch (e: Exception) {
                e.printStackTrace()
                ""
            }
        } else {
            ""
        }
        // Blank input keeps the previous extraParams rather than clearing it.
        if (!extra.isBlank()) {
            extraParams = parseParams(extra)
        }

        val weightKey = StringDecoder.decode("", "")
        val w =  if (cond.containsKey(weightKey)) {
            try {
                val v = cond[weightKey].toString()
                if (v == StringDecoder.decode("", "")) "" else v
            } catch (e: Exception) {
                e.printStackTrace()
                ""
            }
        } else {
            ""
        }

        if (!w.isBlank()) {
            weightMap = parseWeights(w)
        }

        val rateKey = StringDecoder.decode("", "")
        val rateFallback = StringDecoder.decode("", "")
        val r =  if (cond.containsKey(rateKey)) {
            try {
                val v = cond[rateKey].toString()
                if (v == StringDecoder.decode("", "")) rateFallback else v
            } catch (e: Exception) {
                e.printStackTrace()
                rateFallback
            }
        } else {
            rateFallback
        }

        // Exactly three parts are required, each parsed on its own with a per-position default, so
        // parts 5, x, 50 give [5, 2, 50]. Any other count gives [0, 2, 100].
        val ratePartsStr = r.split(Regex(StringDecoder.decode("", "")))
        if (3 == ratePartsStr.size){
            rateRange = listOf<Int>(ratePartsStr[0].toIntOrNull() ?: 0, ratePartsStr[1].toIntOrNull() ?: 2, ratePartsStr[2].toIntOrNull() ?: 100)
        }else{
            rateRange = listOf<Int>(0, 2, 100)
        }

        val timeKey = StringDecoder.decode("", "")
        val timeFallback = StringDecoder.decode("", "")
        val t =  if (cond.containsKey(timeKey)) {
            try {
                val v = cond[timeKey].toString()
                if (v == StringDecoder.decode("", "")) timeFallback else v
            } catch (e: Exception) {
                e.printStackTrace()
                timeFallback
            }
        } else {
            timeFallback
        }
        // Two parts are required; non-integer parts fall back to 0 and 30, and any other count
        // gives [0, 30].
        val tParts = t.split(Regex(StringDecoder.decode("", "")))
        if (2 == tParts.size){
            timeRange = listOf<Int>(tParts[0].toIntOrNull()?: 0,tParts[1].toIntOrNull()?: 30)
        }else{
            timeRange = listOf<Int>(0, 30)
        }

        val afEventKey = StringDecoder.decode("", "")
        val afEventRaw =  if (cond.containsKey(afEventKey)) {
            try {
                val v = cond[afEventKey].toString()
                if (v == StringDecoder.decode("", "")) "" else v
            } catch (e: Exception) {
                e.printStackTrace()
                ""
            }
        } else {
            ""
        }

        // As with extraParams, blank input leaves the previous event list in place.
        if (!afEventRaw.isBlank()) {
            firebaseEvents = parseEventList(afEventRaw)
        }

        // A missing entry uses a literal default. The value is split at its first separator, and
        // the flag is on only when the first part equals a literal. With no separator the text
        // falls back to a literal.
        val announcement = (cond[StringDecoder.decode("", "")]?.toString() ?: StringDecoder.decode("", "")).split(StringDecoder.decode("", ""), limit = 2)
        announcementEnabled = announcement.getOrNull(0) == StringDecoder.decode("", "")
        announcementText = announcement.getOrNull(1) ?: StringDecoder.decode("", "")
        // The mediation SDK log follows the openLog key, but the analytics log follows
        // SdkCore.debugMode and not the debug key.
        EvlaLinSdk.setOpenLog(openLog)
        TDAnalytics.enableLog(SdkCore.debugMode)
        // Both ranges were assigned above, so the !! reads here see lists of the expected sizes.
        AppLogger.logDebug(
            StringDecoder.decode("", "") + openLog +
            StringDecoder.decode("", "") + interstitialEnabled +
            StringDecoder.decode("", "") + adLimit +
            StringDecoder.decode("", "") + debugEnabled +
            StringDecoder.decode("", "") + dirty +
            StringDecoder.decode("", "") + extraParams +
            StringDecoder.decode("", "") + rateRange!![0] +
            StringDecoder.decode("", "") + rateRange!![1] +
            StringDecoder.decode("", "") + rateRange!![2] +
            StringDecoder.decode("", "") + timeRange!![0] +
            StringDecoder.decode("", "") + timeRange!![1] +
                    StringDecoder.decode("", "") + weightMap
        )
        // Runs last, so the announcement check sees the flag and text just set.
        showAnnouncementIfNeeded()
    }

    /**
     * Holds names in key_value form from parseEventList. It is declared after the init block,
     * which does not read it.
     */
    var firebaseEvents: List<String> = emptyList()

    /**
     * Does nothing when the held activity is gone. Otherwise it captures that activity now and
     * starts the screen on the main thread.
     */
    fun showAnnouncementIfNeeded() {
        val act = SdkCore.currentActivityRef.get() ?: return
        AppExecutor.runOnMainThread { showAnnouncement(act) }
    }

    /**
     * Shows the screen only when enabled and the daily count for a literal key is 0; this method
     * does not change that count.
     */
    fun showAnnouncement(activity: Activity) {
        if (announcementEnabled && MmkvStorage.getDailyCount(StringDecoder.decode("", "")) == 0) {
            activity.startActivity(Intent(activity, GameAnnouncementActivity::class.java))
        }
    }

    /**
     * Builds the event name from type and sends it to Firebase only when firebaseEvents contains
     * it, so an empty list sends nothing. adSource is added to the bundle only when non-blank, and
     * a miss is logged as an error with the event name.
     */
    fun logEvent2(type: String, adId: String, revenue: Double, reqId: String, adSource: String?) {
        val eventName = StringAppender.format("", "", StringBuilder(), type)
        val hit = firebaseEvents.contains(eventName)
        if (hit) {
            val bundle = Bundle().apply {
                putString(StringDecoder.decode("", ""), type)
                putString(StringDecoder.decode("", ""), adId)
                putDouble(StringDecoder.decode("", ""), revenue)
                putString(StringDecoder.decode("", ""), reqId)
                if (!adSource.isNullOrBlank()) {
                    putString(StringDecoder.decode("", ""), adSource)
                }
            }
            Firebase.analytics.logEvent(eventName, bundle)
            AppLogger.logDebug(AppLogger.TAG, StringFinisher.finish("", "", StringBuilder()
                    .append(StringDecoder.decode("", "")).append(eventName)
                    .append('=').append(JsonUtils.toJson(bundle.toString()))))
        } else {
            AppLogger.logError(AppLogger.TAG, StringFinisher.finish("", "",
                    BuilderAppender.append("", "", StringBuilder(), eventName)))
        }
    }
}
