/*
 * Holds one ad strategy and makes it Parcelable. writeToParcel writes the condition map, status,
 * rate and id in that order, and the Parcel constructor reads them back in the same order. The
 * private map helpers write a count prefix before the entries.
 */
package com.evlaLin.mediation.sdk.bean

import android.os.Parcel
import android.os.Parcelable

/**
 * @param ad_cond 广告规则
 * @param ad_status 广告状态
 * @param rate 广告比率
 * @param strategy_id 策略id
 */
data class Strategy(
  val ad_cond: MutableMap<String, Any> = mutableMapOf(),
  val ad_status: Int,
  val rate: Int,
  val strategy_id: String,
) : Parcelable {
  /**
   * Reads must match the write order exactly, or later fields get the wrong bytes; a null id
   * becomes an empty string.
   */
  constructor(parcel: Parcel) : this(
    parcel.readMutableMapFromParcel(),
    parcel.readInt(),
    parcel.readInt(),
    parcel.readString() ?: ""
  )

  override fun writeToParcel(parcel: Parcel, flags: Int) {
    parcel.writeMutableMapToParcel(ad_cond)
    parcel.writeInt(ad_status)
    parcel.writeInt(rate)
    parcel.writeString(strategy_id)
  }

  override fun describeContents(): Int {
    return 0
  }

  companion object CREATOR : Parcelable.Creator<Strategy> {
    /**
     * 扩展函数,读取非可空MutableMap,值为null的条目会被跳过
     */
    private fun Parcel.readMutableMapFromParcel(): MutableMap<String, Any> {
      // The size written by writeMutableMapToParcel tells how many key/value pairs follow; for
      // example, 2 means two string reads and two value reads.
      val writeCount: Int = this.readInt()
      val map: MutableMap<String, Any> = mutableMapOf()
      for (i: Int in 0 until writeCount) {
        val key: String = this.readString() ?: ""
        val value: Any? = this.readValue(Any::class.java.classLoader)
        // Entries whose value reads back as null are dropped, so the rebuilt map can be smaller
        // than writeCount.
        if (value != null) {
          map[key] = value
        }
      }
      return map
    }

    /**
     * 扩展函数,写非可空MutableMap
     */
    private fun Parcel.writeMutableMapToParcel(map: MutableMap<String, Any>) {
      this.writeInt(map.size)
      map.entries.forEach {
        val key: String = it.key
        val value: Any = it.value
        this.writeString(key)
        this.writeValue(value)
      }
    }

    override fun createFromParcel(parcel: Parcel): Strategy {
      return Strategy(parcel)
    }

    override fun newArray(size: Int): Array<Strategy?> {
      return arrayOfNulls(size)
    }
  }
}
