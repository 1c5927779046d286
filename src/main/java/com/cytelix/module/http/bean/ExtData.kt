/*
 * Carries two optional A/B test strings and a pre-request count between Android components as a
 * Parcelable, with the count defaulting to 2.
 */
package com.cytelix.module.http.bean

import android.os.Parcel
import android.os.Parcelable

data class ExtData(
    val abInfoData: String?,
    val abtestData: String?,
    var preRequestSize: Int = 2
) : Parcelable {
    override fun describeContents(): Int = 0

    /**
     * Write order and types must match the reads in createFromParcel, or the values shift between
     * fields.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(abInfoData)
        parcel.writeString(abtestData)
        parcel.writeInt(preRequestSize)
    }

    companion object CREATOR : Parcelable.Creator<ExtData> {
        override fun createFromParcel(parcel: Parcel): ExtData {
            return ExtData(
                parcel.readString(),
                parcel.readString(),
                parcel.readInt()
            )
        }

        override fun newArray(size: Int): Array<ExtData?> {
            return arrayOfNulls(size)
        }
    }

}
