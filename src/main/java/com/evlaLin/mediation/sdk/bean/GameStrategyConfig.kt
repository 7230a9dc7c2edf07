/*
 * A scene-level config that groups channels, countries, a user type and a list of GameStrategy
 * entries for passing through Parcels. Fields are written and read in the same fixed order, and
 * nested strategies go through GameStrategy.CREATOR.
 */
package com.evlaLin.mediation.sdk.bean

import android.os.Parcel
import android.os.Parcelable

data class GameStrategyConfig(
    val channels: List<String>,
    val country: List<String>,
    val scene_name: String,
    val strategy: List<GameStrategy>,
    val user_type: String
) : Parcelable {
    /**
     * Lists or strings read back as null fall back to empty values instead of failing.
     */
    constructor(parcel: Parcel) : this(
        channels = parcel.createStringArrayList() ?: emptyList(),
        country = parcel.createStringArrayList() ?: emptyList(),
        scene_name = parcel.readString() ?: "",
        strategy = parcel.createTypedArrayList(GameStrategy.CREATOR) ?: emptyList(),
        user_type = parcel.readString() ?: ""
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeStringList(channels)
        parcel.writeStringList(country)
        parcel.writeString(scene_name)
        // Each strategy is written by its own writeToParcel, and createTypedArrayList in the
        // constructor reverses this.
        parcel.writeTypedList(strategy)
        parcel.writeString(user_type)
    }

    companion object CREATOR : Parcelable.Creator<GameStrategyConfig> {
        override fun createFromParcel(parcel: Parcel): GameStrategyConfig {
            return GameStrategyConfig(parcel)
        }

        override fun newArray(size: Int): Array<GameStrategyConfig?> {
            return arrayOfNulls(size)
        }
    }

    override fun describeContents(): Int = 0
}
