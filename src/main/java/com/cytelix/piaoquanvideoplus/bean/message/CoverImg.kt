/*
 * Carries a cover image path with its height and width and moves it through an Android Parcel;
 * writeToParcel and CREATOR must use the same field order.
 */
package com.cytelix.piaoquanvideoplus.bean.message

import android.os.Parcel
import android.os.Parcelable

data class CoverImg(
    val coverImgPath: String? = "",
    val height: Int? = 0,
    val width: Int? = 0
) : Parcelable {
    override fun describeContents(): Int = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(coverImgPath)
        // Flag 0 alone marks null, so a null dimension reads back as null, not 0.
        if (height == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(height)
        }
        if (width == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(width)
        }
    }

    companion object CREATOR : Parcelable.Creator<CoverImg> {
        /**
         * Arguments evaluate left to right, so each flag is read just before its value.
         */
        override fun createFromParcel(parcel: Parcel): CoverImg =
            CoverImg(
                parcel.readString(),
                if (parcel.readInt() != 0) parcel.readInt() else null,
                if (parcel.readInt() != 0) parcel.readInt() else null
            )

        override fun newArray(size: Int): Array<CoverImg?> = arrayOfNulls(size)
    }
}
