/*
 * Holds the app's ad strategy state in one singleton. The init block seeds strategyMap with
 * built-in strategies. loadSceneConfigs reads per-scene configs cached in MMKV and uses
 * pickStrategy to choose one weighted strategy per scene. applyAdCondition then copies one
 * strategy's ad_cond values into the public fields other code reads, pushes log and tracking
 * switches to the analytics and mediation libraries, and may open the announcement screen.
 * fetchStrategies starts a refresh task, guarded by fetchInProgress so fetches don't overlap.
 */
package app.ads

import android.app.Activity
import android.content.Intent
import android.text.TextUtils
import app.device.AppExecutor
import app.device.DebugLog.logDebug
import app.device.DebugLog.logMessage
import app.device.MmkvStorage
import app.device.ThinkingAnalyticsHelper
import app.device.WeightedPicker
import app.strings.StringDecoder
import ad.callbacks.ConsentGate
import ad.callbacks.SdkCore
import ad.callbacks.StringWithSuffix
import cn.thinkingdata.analytics.TDAnalytics
import com.google.gson.Gson
import com.squareup.moshi.Types
import com.evlaLin.mediation.dialog.GameAnnouncementActivity
import com.evlaLin.mediation.sdk.EvlaLinSdk
import com.evlaLin.mediation.sdk.bean.AdStrategyConfig
import com.evlaLin.mediation.sdk.bean.Strategy
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * 策略管理器
 */
object AdStrategyManager {

    /**
     * Scene configs keyed by scene_name and filled by loadSceneConfigs; pickStrategy returns null
     * for any scene not registered here, so loading must come first.
     */
    val sceneConfigs = mutableMapOf<String, AdStrategyConfig>()

    /**
     * These three are overwritten on each applyAdCondition from ad_cond, falling back to false,
     * false and 0 when a key is absent or can't be converted.
     */
    var adEnabledA = false
    var adEnabledB = false
    var adCountLimit = 0
    /**
     * Three ints from one delimited ad_cond string; a part that isn't an int falls back to its
     * position's default of 0, 2 or 100.
     */
    var rateList: List<Int> = listOf(0, 2, 100)
    @JvmField
    var intervalRange: List<Int> = listOf(0, 30)
    /**
     * Stays null until an ad_cond carries a non-blank value for its key; a blank value leaves the
     * previous map in place rather than clearing it, and ratioMap and scenePairs behave the same
     * way.
     */
    var keyValueMap: LinkedHashMap<String, String>? = null
    var ratioMap: Map<String, Double>? = null
    var scenePairs: List<String> = emptyList()
    /**
     * Raw SDK type taken from ad_cond; resolveSdkType maps two of its values through the network
     * name before use.
     */
    var sdkType: String = ""

    /**
     * Both come from one ad_cond string split into a flag part and a text part; showAnnouncement
     * checks only the flag.
     */
    var announcementEnabled = false
    var announcementText = ""

    /**
     * Built-in strategies by scene key; getStrategy reads only from here, never from sceneConfigs.
     */
    val strategyMap = mutableMapOf<String, Strategy>()
    var configLoaded = false
    /**
     * Set by fetchStrategies and not cleared anywhere in this object; while it is true, further
     * fetch calls only log and return.
     */
    var fetchInProgress = false
    var updateTime = 0L
    var consentGate: ConsentGate? = null
    var enabledFlag = false

    /**
     * Seeds defaults so getStrategy and applyAdCondition have values before any cached or fetched
     * config exists. Each Strategy gets an ad_cond map plus three positional arguments, 0, 100 and
     * an empty string for all entries but one.
     */
    init {
        strategyMap.clear()
        strategyMap[StringDecoder.decode("", "")] = Strategy(
            mutableMapOf(StringDecoder.decode("", "") to 3, StringDecoder.decode("", "") to StringDecoder.decode("", ""), StringDecoder.decode("", "") to 5, StringDecoder.decode("", "") to 9999, StringDecoder.decode("", "") to true),
            0, 100, ""
        )
        strategyMap[StringDecoder.decode("", "")] = Strategy(
            mutableMapOf(StringDecoder.decode("", "") to 4, StringDecoder.decode("", "") to 5, StringDecoder.decode("", "") to 2, StringDecoder.decode("", "") to 30),
            0, 100, ""
        )
        strategyMap[StringDecoder.decode("", "")] = Strategy(
            mutableMapOf(StringDecoder.decode("", "") to 6, StringDecoder.decode("", "") to 5, StringDecoder.decode("", "") to 2, StringDecoder.decode("", "") to 30),
            0, 100, ""
        )
        strategyMap[StringDecoder.decode("", "")] = Strategy(
            mutableMapOf(StringDecoder.decode("", "") to 5, StringDecoder.decode("", "") to 5, StringDecoder.decode("", "") to 3, StringDecoder.decode("", "") to 30),
            0, 100, ""
        )
        strategyMap[StringDecoder.decode("", "")] = Strategy(
            mutableMapOf(StringDecoder.decode("", "") to 0, StringDecoder.decode("", "") to 30, StringDecoder.decode("", "") to 5, StringDecoder.decode("", "") to 180, StringDecoder.decode("", "") to 30),
            0, 100, ""
        )
        strategyMap[StringDecoder.decode("", "")] = Strategy(
            mutableMapOf(StringDecoder.decode("", "") to 3, StringDecoder.decode("", "") to 5, StringDecoder.decode("", "") to 9999),
            0, 100, ""
        )
        strategyMap[StringDecoder.decode("", "")] = Strategy(
            mutableMapOf(StringDecoder.decode("", "") to 3, StringDecoder.decode("", "") to 5, StringDecoder.decode("", "") to 20),
            0, 100, ""
        )
        strategyMap[StringDecoder.decode("", "")] = Strategy(
            mutableMapOf(StringDecoder.decode("", "") to 3, StringDecoder.decode("", "") to 5, StringDecoder.decode("", "") to 20),
            0, 100, ""
        )
        // This is the only entry that reads SdkCore's config at init, so its stored SDK type
        // depends on that config existing when this object is first touched; otherwise a fixed
        // fallback string is used.
        strategyMap[StringDecoder.decode("", "")] = Strategy(
            mutableMapOf(StringDecoder.decode("", "") to true, StringDecoder.decode("", "") to false, StringDecoder.decode("", "") to 0, StringDecoder.decode("", "") to false, StringDecoder.decode("", "") to false, StringDecoder.decode("", "") to (SdkCore.getSdkConfig()?.ad_config?.default_sdk_type ?: StringDecoder.decode("", ""))),
            1, 100, ""
        )
        strategyMap[StringDecoder.decode("", "")] = Strategy(
            mutableMapOf(StringDecoder.decode("", "") to 15),
            0, 100, ""
        )

        // Resets the public fields to the same defaults applyAdCondition uses for malformed input.
        sdkType = StringDecoder.decode("", "")
        rateList = listOf(0, 2, 100)
        intervalRange = listOf(0, 30)
        scenePairs = emptyList()
        announcementText = ""
    }

    /**
     * Needs a live current Activity; if the weak reference is empty, nothing is shown. The launch
     * is posted to the main thread because it starts an Activity.
     */
    fun showAnnouncementIfNeeded() {
        val act = SdkCore.currentActivity.get() ?: return
        AppExecutor.runOnMainThread {
            showAnnouncement(act)
        }
    }

    fun getStrategy(sceneName: String): Strategy? = strategyMap[sceneName]

    /**
     * For two specific sdkType values the result depends on the network name SdkCore reports: a
     * non-blank name that, lowercased, equals a fixed string selects one result, and anything else
     * selects the other. Every other sdkType passes through unchanged.
     */
    fun resolveSdkType(): String {
        return when {
            sdkType == StringDecoder.decode("", "") -> {
                val network = SdkCore.getAdjustNetwork()
                if (network.isNotBlank() && StringDecoder.decode("", "") == network.lowercase()) StringDecoder.decode("", "") else StringDecoder.decode("", "")
            }
            sdkType == StringDecoder.decode("", "") -> {
                val network = SdkCore.getAdjustNetwork()
                if (network.isNotBlank() && StringDecoder.decode("", "") == network.lowercase()) StringDecoder.decode("", "") else StringDecoder.decode("", "")
            }
            else -> sdkType
        }
    }

    /**
     * Returns before touching sceneConfigs when the cached JSON is empty, so earlier entries
     * survive; otherwise existing entries with the same scene_name are replaced.
     */
    fun loadSceneConfigs() {
        val scenesJson = MmkvStorage.getString(StringDecoder.decode("", ""), "")
        if (TextUtils.isEmpty(scenesJson)) return
        val type = Types.newParameterizedType(List::class.java, AdStrategyConfig::class.java)
        val configs = ApiClient.moshi.adapter<List<AdStrategyConfig>>(type).fromJson(scenesJson)
        val sceneNameList = mutableListOf<String>()
        // When Moshi yields null configs, nothing is registered, but the id bookkeeping below
        // still runs with an empty list.
        configs?.forEach {
            // Registration must come before pickStrategy, which returns null for unregistered
            // scenes.
            sceneConfigs[it.scene_name] = it
            logDebug(StringDecoder.decode("", "") + it.scene_name + StringDecoder.decode("", "") + it)
            val picked = pickStrategy(it.scene_name)
            picked?.strategy_id?.let { strategyId -> sceneNameList.add(strategyId) }
            // Only this one scene's pick is applied; a null pick makes applyAdCondition fall back
            // to a built-in strategy.
            if (StringDecoder.decode("", "") == it.scene_name) {
                applyAdCondition(picked)
            }
        }
        // Analytics receives the ids as a unique-append user property only when their JSON differs
        // from the stored copy; the stored copy keeps pick order while the sent array is sorted.
        // For example, picks b then a store ["b","a"] and send [a, b].
        val newList = sceneNameList.sorted()
        try {
            val newArrJson = Gson().toJson(sceneNameList)
            val oldJson = MmkvStorage.getString(StringDecoder.decode("", ""), "")
            if (newArrJson != oldJson) {
                val propJson = JSONObject().apply {
                    put(StringDecoder.decode("", ""), JSONArray().apply { newList.forEach { put(it) } })
                }
                ThinkingAnalyticsHelper.getThinkingAnalytics()?.user_uniqAppend(propJson)
                MmkvStorage.putString(StringDecoder.decode("", ""), newArrJson)
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        logDebug(StringDecoder.decode("", ""))
    }

    /**
     * The task runs in a fresh coroutine scope on the main dispatcher, and this call returns at
     * once.
     */
    fun fetchStrategies(source: String) {
        if (fetchInProgress) { logDebug(StringDecoder.decode("", "")); return }
        fetchInProgress = true
        CoroutineScope(Dispatchers.Main).launch {
            StrategyFetchTask(source).execute()
        }
    }

    /**
     * Splits into entries on one separator, then splits each entry once on a second separator,
     * with a key and a Double value. Entries without the second separator or with a non-numeric
     * value are dropped, and toMap lets a later duplicate key win. With S and E as the entry and
     * key separators, aE0.5SbExSc gives {a=0.5}.
     */
    fun parseRatioMap(raw: String): Map<String, Double> {
        val sep = StringDecoder.decode("", "")
        return raw.split(sep)
            .filter { it.isNotEmpty() }
            .flatMap { entry ->
                val parts = entry.split(StringDecoder.decode("", ""), limit = 2)
                if (parts.size != 2) emptyList()
                else listOf(parts[0] to (parts[1].toDoubleOrNull() ?: return@flatMap emptyList()))
            }
            .toMap()
    }

    fun getIntervalRange(): List<Int> = intervalRange

    /**
     * Returns a remembered strategy when MMKV holds an id still present in the scene's list;
     * otherwise it picks by weight and records the pick. Returns null for an unknown scene, an
     * empty list, or an index outside the list.
     */
    fun pickStrategy(sceneName: String): Strategy? {
        if (!sceneConfigs.containsKey(sceneName)) return null
        val config = sceneConfigs[sceneName]
        val strategyList = config?.strategy
        if (strategyList.isNullOrEmpty()) return null
        val key = StringDecoder.decode("", "") + sceneName
        val sid = MmkvStorage.getString(key, "")
        if (sid.isNotBlank()) {
            val cached = strategyList.find { it.strategy_id == sid }
            if (cached != null) return cached
        }
        // Weights are the rate values in list order, so the returned index maps straight back into
        // strategyList.
        val rates = strategyList.map { it.rate }
        val deviceId = LoginManager.getUserId()
        // The seed joins the user id with an MD5 of the scene name, so it differs per scene for
        // the same user.
        val selIdx = WeightedPicker.pickIndex(deviceId + RequestSigner.md5(sceneName), rates)
        if (selIdx !in strategyList.indices) return null
        val picked = strategyList[selIdx]
        MmkvStorage.putString(StringWithSuffix.buildStringWith("", "", StringBuilder(), sceneName), picked.strategy_id)
        return picked
    }

    /**
     * Turns groups of a public placement, a separator and a placement list into
     * publicPlacement_placement strings. With G, H and C as the group, half and list separators,
     * pHaCbGqHc gives [p_a, p_b, q_c]. Groups without the half separator and groups with an empty
     * half are skipped, and any exception empties the whole result.
     */
    fun parseScenePairs(raw: String): List<String> {
        if (raw.isBlank()) return emptyList()
        val result = mutableListOf<String>()
        try {
            raw.trim().split(StringDecoder.decode("", "")).forEach { entry ->
                val segment = entry.trim()
                if (segment.isEmpty()) return@forEach
                val halves = segment.split(StringDecoder.decode("", ""), limit = 2)
                if (halves.size != 2) return@forEach
                val publicPlacement = halves[0].trim()
                val placements = halves[1].trim()
                if (publicPlacement.isEmpty() || placements.isEmpty()) return@forEach
                placements.split(StringDecoder.decode("", "")).forEach { placement ->
                    val trimmed = placement.trim()
                    // Duplicates are kept, and the underscore join is fixed whatever the
                    // separators are.
                    if (trimmed.isNotEmpty()) { result.add("${publicPlacement}_${trimmed}") }
                }
            }
            return result
        } catch (e: Exception) {
            return emptyList()
        }
    }

    /**
     * 读取配置项并按默认值的类型转换，缺失或无法转换时返回默认值
     */
    private inline fun <reified T> Map<String, Any?>.condValue(key: String, default: T): T {
        // A key present with a null value still goes through conversion; for String, null becomes
        // the text "null" unless that equals the excluded value.
        if (!containsKey(key)) return default
        return try {
            val raw = get(key)
            // Numbers truncate for Int, so 2.9 becomes 2. Strings must parse in full, and Boolean
            // strings must be exactly true or false.
            val value: Any? = when (T::class) {
                Int::class -> if (raw is Number) raw.toInt() else (raw as? String)?.toIntOrNull() ?: default
                Double::class -> if (raw is Number) raw.toDouble() else (raw as? String)?.toDoubleOrNull() ?: default
                String::class -> raw.toString().takeUnless { it == StringDecoder.decode("", "") } ?: default
                Boolean::class -> if (raw is Boolean) raw else (raw as? String)?.toBooleanStrictOrNull() ?: default
                else -> if (raw is T) raw else default
            }
            // The cast holds because each branch yields either a converted T or the default.
            value as T
        } catch (e: Exception) {
            e.printStackTrace()
            default
        }
    }

    /**
     * Returns without changes if there is no strategy at all or its ad_cond is null. Every read
     * has a default, so one call overwrites most public fields.
     */
    fun applyAdCondition(strategy: Strategy?) {
        val picked = strategy ?: getStrategy(StringDecoder.decode("", "")) ?: return
        val condMap = picked.ad_cond ?: return
        val logEnabled: Boolean = condMap.condValue(StringDecoder.decode("", ""), true)
        adEnabledA = condMap.condValue(StringDecoder.decode("", ""), false)
        adEnabledB = condMap.condValue(StringDecoder.decode("", ""), false)
        adCountLimit = condMap.condValue(StringDecoder.decode("", ""), 0)
        // The default is read from SdkCore's config at call time, so a missing key replaces
        // sdkType rather than keeping its old value.
        val sdkRaw: String = condMap.condValue(StringDecoder.decode("", ""), SdkCore.getSdkConfig()?.ad_config?.default_sdk_type ?: StringDecoder.decode("", ""))
        sdkType = sdkRaw
        val trackingEnabled: Boolean = condMap.condValue(StringDecoder.decode("", ""), false)
        ThinkingAnalyticsHelper.trackingEnabled = trackingEnabled
        val debugEnabled: Boolean = condMap.condValue(StringDecoder.decode("", ""), false)
        ThinkingAnalyticsHelper.debugEnabled = debugEnabled
        val kvPairsRaw: String = condMap.condValue(StringDecoder.decode("", ""), "")
        if (kvPairsRaw.isNotBlank()) { keyValueMap = parseKeyValueMap(kvPairsRaw) }
        val ratioRaw: String = condMap.condValue(StringDecoder.decode("", ""), "")
        if (ratioRaw.isNotBlank()) { ratioMap = parseRatioMap(ratioRaw) }
        val probRaw: String = condMap.condValue(StringDecoder.decode("", ""), StringDecoder.decode("", ""))
        // The separator is used as a regex. If it yields parts 1, x and 50, rateList becomes [1,
        // 2, 50]; any count other than three resets it to [0, 2, 100].
        val probParts = probRaw.split(StringDecoder.decode("", "").toRegex())
        rateList = if (3 == probParts.size) {
            listOf(
                probParts[0].toIntOrNull() ?: 0,
                probParts[1].toIntOrNull() ?: 2,
                probParts[2].toIntOrNull() ?: 100
            )
        } else { listOf(0, 2, 100) }
        val intervalRaw: String = condMap.condValue(StringDecoder.decode("", ""), StringDecoder.decode("", ""))
        val intParts = intervalRaw.split(StringDecoder.decode("", "").toRegex())
        // Parts 10 and 60 give [10, 60]; one part or three parts reset it to [0, 30].
        intervalRange = if (2 == intParts.size) {
            listOf(intParts[0].toIntOrNull() ?: 0, intParts[1].toIntOrNull() ?: 30)
        } else { listOf(0, 30) }
        val pairsRaw: String = condMap.condValue(StringDecoder.decode("", ""), "")
        if (pairsRaw.isNotBlank()) { scenePairs = parseScenePairs(pairsRaw) }
        val announcementRaw: String = condMap.condValue(StringDecoder.decode("", ""), StringDecoder.decode("", ""))
        // Splits only once, so the text may itself contain the separator. With no second part, the
        // text falls back to a fixed string.
        val halves = announcementRaw.split(StringDecoder.decode("", ""), limit = 2)
        announcementEnabled = halves.getOrNull(0) == StringDecoder.decode("", "")
        announcementText = halves.getOrNull(1) ?: StringDecoder.decode("", "")
        // The analytics log follows SdkCore.debugMode, not the debug value read from ad_cond.
        EvlaLinSdk.setOpenLog(logEnabled)
        TDAnalytics.enableLog(SdkCore.debugMode)
        logMessage(StringDecoder.decode("", "") + logEnabled
            + StringDecoder.decode("", "") + adEnabledA
            + StringDecoder.decode("", "") + adCountLimit
            + StringDecoder.decode("", "") + debugEnabled
            + StringDecoder.decode("", "") + trackingEnabled
            + StringDecoder.decode("", "") + keyValueMap
            + StringDecoder.decode("", "") + rateList[0]
            + StringDecoder.decode("", "") + rateList[1]
            + StringDecoder.decode("", "") + rateList[2]
            + StringDecoder.decode("", "") + intervalRange[0]
            + StringDecoder.decode("", "") + intervalRange[1]
            + StringDecoder.decode("", "") + ratioMap)
        // Every applyAdCondition call that gets past its early returns ends here, including the
        // one from loadSceneConfigs, so it can start an Activity.
        showAnnouncementIfNeeded()
    }

    /**
     * Splits like parseRatioMap but with regex separators and String values. A repeated key
     * overwrites the value while keeping its first insertion position, and the initial capacity is
     * the piece count with a floor of 16.
     */
    fun parseKeyValueMap(raw: String): LinkedHashMap<String, String> {
        val sep = StringDecoder.decode("", "")
        val pieces = raw.split(sep.toRegex()).filter { it.isNotEmpty() }
        val targetCapacity = maxOf(16, pieces.size)
        val mapInstance = LinkedHashMap<String, String>(targetCapacity)
        pieces.forEach { entry ->
            val segments = entry.split(StringDecoder.decode("", "").toRegex(), limit = 2)
            if (segments.size != 2) return@forEach
            val candidateKey = segments[0]
            val candidateKeyWrapped = candidateKey to segments[1]
            val keyRef = candidateKeyWrapped.first
            val valueRef = candidateKeyWrapped.second
            mapInstance.put(keyRef, valueRef)
        }
        return mapInstance
    }

    /**
     * Opens the screen only when the flag is on and a stored MMKV counter reads 0; nothing in this
     * object changes that counter.
     */
    fun showAnnouncement(activity: Activity) {
        if (announcementEnabled && MmkvStorage.getInt(StringDecoder.decode("", "")) == 0) {
            activity.startActivity(Intent(activity, GameAnnouncementActivity::class.java))
        }
    }
}
