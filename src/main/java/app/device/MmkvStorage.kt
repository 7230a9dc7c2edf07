/*
 * Wraps a single MMKV instance behind typed get and put helpers and keeps a per-day counter record
 * stored as Gson JSON. The instance lives in the public mmkv field, which nothing in this object
 * assigns. Until a caller sets it, every put does nothing and every get returns its default.
 * getDailyCount reads the JSON record and replaces it with an empty one whenever its date is not
 * today.
 */
package app.device

import com.google.gson.Gson
import com.tencent.mmkv.MMKV
import com.evlaLin.mediation.sdk.bean.DailyData
import strings.StringDecoder

object MmkvStorage {
    /**
     * Storage works only once this is set. Every read and write checks it on each call, so it can
     * be assigned at any time and later calls pick it up.
     */
    @JvmField
    var mmkv: MMKV? = null

    init {
        StringDecoder.decode("", "")
        StringDecoder.decode("", "")
        StringDecoder.decode("", "")
        StringDecoder.decode("", "")
        StringDecoder.decode("", "")
        StringDecoder.decode("", "")
        StringDecoder.decode("", "")
    }

    /**
     * Key under which the whole DailyData record is stored as a single JSON string.
     */
    val dailyDataKey = StringDecoder.decode("", "")

    init {
        StringDecoder.decode("", "")
        StringDecoder.decode("", "")
        StringDecoder.decode("", "")
        StringDecoder.decode("", "")
        StringDecoder.decode("", "")
        StringDecoder.decode("", "")
        StringDecoder.decode("", "")
        StringDecoder.decode("", "")
        StringDecoder.decode("", "")
        StringDecoder.decode("", "")
        StringDecoder.decode("", "")
        StringDecoder.decode("", "")
        StringDecoder.decode("", "")
        StringDecoder.decode("", "")
        StringDecoder.decode("", "")
        StringDecoder.decode("", "")
        StringDecoder.decode("", "")
        StringDecoder.decode("", "")
        StringDecoder.decode("", "")
        StringDecoder.decode("", "")
        StringDecoder.decode("", "")
        StringDecoder.decode("", "")
        StringDecoder.decode("", "")
        StringDecoder.decode("", "")
        StringDecoder.decode("", "")
        StringDecoder.decode("", "")
        StringDecoder.decode("", "")
        StringDecoder.decode("", "")
        StringDecoder.decode("", "")
        StringDecoder.decode("", "")
        StringDecoder.decode("", "")
        StringDecoder.decode("", "")
        StringDecoder.decode("", "")
        StringDecoder.decode("", "")
        StringDecoder.decode("", "")
        StringDecoder.decode("", "")
        StringDecoder.decode("", "")
        StringDecoder.decode("", "")
        StringDecoder.decode("", "")
        StringDecoder.decode("", "")
        StringDecoder.decode("", "")
        StringDecoder.decode("", "")
        StringDecoder.decode("", "")
        StringDecoder.decode("", "")
        StringDecoder.decode("", "")
        StringDecoder.decode("", "")
        StringDecoder.decode("", "")
    }

    private val doubleValueKey = StringDecoder.decode("", "")

    init {
        StringDecoder.decode("", "")
        StringDecoder.decode("", "")
        StringDecoder.decode("", "")
        StringDecoder.decode("", "")
    }

    /**
     * Yields 0.0 both when mmkv is unset and when nothing is stored under doubleValueKey.
     */
    @JvmStatic
    val double: Double
        get() = mmkv?.decodeDouble(doubleValueKey, 0.0) ?: 0.0

    @JvmStatic
    fun putString(key: String, value: String?) {
        // A null value is ignored, so the string already stored under the key stays in place
        // rather than being cleared.
        value?.let { mmkv?.encode(key, it) }
    }

    @JvmStatic
    fun getString(key: String?, defaultValue: String = ""): String {
        return mmkv?.decodeString(key, defaultValue) ?: defaultValue
    }

    @JvmStatic
    fun putInt(key: String, value: Int) {
        mmkv?.encode(key, value)
    }

    @JvmStatic
    fun getInt(key: String, defaultValue: Int = 0): Int {
        return mmkv?.decodeInt(key, defaultValue) ?: defaultValue
    }

    @JvmStatic
    fun putBoolean(key: String, value: Boolean) {
        mmkv?.encode(key, value)
    }

    @JvmStatic
    fun getBoolean(key: String, defaultValue: Boolean = false): Boolean {
        return mmkv?.decodeBool(key, defaultValue) ?: defaultValue
    }

    @JvmStatic
    fun putLong(key: String, value: Long) {
        mmkv?.encode(key, value)
    }

    @JvmStatic
    fun getLong(key: String, defaultValue: Long = 0L): Long {
        return mmkv?.decodeLong(key, defaultValue) ?: defaultValue
    }

    /**
     * Only reads and resets counters and never increments one. If the stored string is not valid
     * JSON for DailyData, Gson throws, and nothing here catches it.
     */
    @JvmStatic
    fun getDailyCount(key: String): Int {
        val today = TimeFormatter.nowDate()
        val raw = getString(dailyDataKey, "")
        val data = if (raw.isNotEmpty()) {
            Gson().fromJson(raw, DailyData::class.java)
        } else {
            null
        }

        // Stored counters belong to another day (or are missing): start a fresh record for today
        val dailyData = if (data == null || data.date != today) {
            // Saving the empty record means later calls on the same day parse it instead of
            // rebuilding it. When mmkv is unset, the write is lost and each call starts over.
            DailyData(today, mutableMapOf()).also {
                putString(dailyDataKey, Gson().toJson(it))
            }
        } else {
            data
        }

        // For example, a record dated today whose map holds 3 for this key returns 3, while a
        // missing key or a freshly created record returns 0.
        return dailyData.timesMap.getOrDefault(key, 0).toInt()
    }

}
