/*
 * A strategy entry with action and condition maps, a rate and an id, made Parcelable by hand.
 * writeToParcel writes the two maps, then the rate, then the id, and the Parcel constructor must
 * read them back in exactly that order, because Parcel fields carry no names.
 */
package com.evlaLin.mediation.sdk.bean

import android.os.Parcel
import android.os.Parcelable

data class GameStrategy(
    val actions: Map<String, Any> = mutableMapOf(),
    val conditions: Map<String, Any> = mutableMapOf(),
    val rate: Int,
    val strategy_id: String
) : Parcelable {
    // 主要 Parcel 构造函数
    constructor(parcel: Parcel) : this(
        actions = parcel.readMutableMapFromParcel(), // 自定义辅助函数，用于读取 Map
        conditions = parcel.readMutableMapFromParcel(), // 自定义辅助函数，用于读取 Map
        rate = parcel.readInt(),
        strategy_id = parcel.readString() ?: ""
    )

    // 实现 Parcelable 的 CREATOR
    companion object CREATOR : Parcelable.Creator<GameStrategy> {
        override fun createFromParcel(parcel: Parcel): GameStrategy {
            return GameStrategy(parcel)
        }

        override fun newArray(size: Int): Array<GameStrategy?> {
            return arrayOfNulls(size)
        }

        // 自定义辅助函数，用于从 Parcel 中读取 Map（值为 null 的条目被跳过）
        private fun Parcel.readMutableMapFromParcel(): MutableMap<String, Any> {
            // A map is stored as a count followed by key/value pairs, matching
            // writeMutableMapToParcel; for example, {a=1, b=2} becomes 2, "a", 1, "b", 2.
            val size = readInt()
            val map = mutableMapOf<String, Any>()
            repeat(size) {
                // A null key becomes an empty string, so a later null key overwrites the earlier
                // entry.
                val key = readString() ?: ""
                // return@repeat skips only this pair; the loop still runs size times, so the read
                // position stays in step with what was written.
                val value = readValue(Any::class.java.classLoader) ?: return@repeat
                map[key] = value
            }
            return map
        }

        // 自定义辅助函数，用于将 Map 写入到 Parcel
        private fun Parcel.writeMutableMapToParcel(map: Map<String, Any>) {
            writeInt(map.size)
            for ((key, value) in map) {
                writeString(key)
                writeValue(value)
            }
        }
    }

    // Parcelable 方法的实现
    override fun describeContents(): Int = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // 将 Map 和其他类型写入到 Parcel 中
        parcel.writeMutableMapToParcel(actions)
        parcel.writeMutableMapToParcel(conditions)
        parcel.writeInt(rate)
        parcel.writeString(strategy_id)
    }
}
