/*
 * Carries a response code, a message and an optional list of GameStrategyConfig across Android
 * Parcels. writeToParcel and the Parcel constructor must handle the fields in the same order, and
 * CREATOR rebuilds each instance through that constructor.
 */
package com.evlaLin.mediation.sdk.bean

import android.os.Parcel
import android.os.Parcelable

data class GameStrategyConfigList(
    val code: Int,
    val data: List<GameStrategyConfig>?,
    val message: String
) : Parcelable {
    // Reads in the same order as writeToParcel: code, message, then the list
    constructor(parcel: Parcel) : this(
        code = parcel.readInt(),
        message = parcel.readString() ?: "",
        data = parcel.createTypedArrayList(GameStrategyConfig.CREATOR)
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(code)
        parcel.writeString(message)
        // A null list is written as a null marker, which createTypedArrayList reads back as null.
        parcel.writeTypedList(data)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<GameStrategyConfigList> {
        override fun createFromParcel(parcel: Parcel): GameStrategyConfigList {
            return GameStrategyConfigList(parcel)
        }

        override fun newArray(size: Int): Array<GameStrategyConfigList?> {
            return arrayOfNulls(size)
        }
    }
}
