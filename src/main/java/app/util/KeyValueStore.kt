/*
 * Wraps an MMKV instance held in store, which must be assigned before use: until then every put is
 * dropped and every get returns its default. Besides typed put/get pairs, it keeps one
 * JSON-serialised DailyData record under dailyKey, whose per-key counts only hold for the date
 * from DateFormats.formatNow(). Reading a count on a new date replaces the record with an empty
 * one.
 */
package app.util

import strings.StringDecoder
import com.google.gson.Gson
import com.tencent.mmkv.MMKV
import com.evlaLin.mediation.sdk.bean.DailyData
import java.util.LinkedHashMap

object KeyValueStore {

    var store: MMKV? = null

    val doubleKey: String =
        StringDecoder.decode("", "")



    val dailyKey: String =
        StringDecoder.decode("", "")

    /**
     * Returns 0.0 both when nothing is stored under doubleKey and when store is null.
     */
    val double: Double
        get() = this.store?.decodeDouble(doubleKey, 0.0) ?: 0.0

    fun putString(key: String, value: String?) {
        // A null value is skipped, leaving any earlier value under key unchanged.
        if (value == null) return
        this.store?.encode(key, value)
    }

    fun putInt(key: String, value: Int) {
        this.store?.encode(key, value)
    }

    fun putBoolean(key: String, value: Boolean) {
        this.store?.encode(key, value)
    }

    fun putLong(key: String, value: Long) {
        this.store?.encode(key, value)
    }

    fun getDailyCount(key: String): Int {
        val todayTime = DateFormats.formatNow()
        val dailyKey = this.dailyKey
        val dailyJson = getString(dailyKey, "")
        var dailyData: DailyData? = null
        // An empty string, the default when dailyKey is absent, skips parsing and leads to a fresh
        // record.
        if (dailyJson.isNotEmpty()) {
            dailyData = Gson().fromJson(dailyJson, DailyData::class.java)
        }
        if (dailyData == null) {
            dailyData = DailyData(todayTime, LinkedHashMap())
            putString(dailyKey, Gson().toJson(dailyData))
        } else {
            // A stored record whose date differs from today's formatted value is replaced and
            // saved empty, so counts reset on each date change; a key counted 3 under the old date
            // reads 0 now.
            if (dailyData.date != todayTime) {
                dailyData = DailyData(todayTime, LinkedHashMap())
                putString(dailyKey, Gson().toJson(dailyData))
            }
        }
        // A missing key gives 0; the cast through Number accepts whatever numeric type the map
        // holds, so a stored 3.0 becomes 3.
        return (dailyData.timesMap.getOrDefault(key, 0) as Number).toInt()
    }




    fun getString(key: String, defValue: String): String {
        return this.store?.decodeString(key, defValue) ?: defValue
    }

    fun getInt(key: String, defValue: Int): Int {
        return this.store?.decodeInt(key, defValue) ?: defValue
    }

    fun getBoolean(key: String, defValue: Boolean): Boolean {
        return this.store?.decodeBool(key, defValue) ?: defValue
    }

    fun getLong(key: String, defValue: Long): Long {
        return this.store?.decodeLong(key, defValue) ?: defValue
    }

}
