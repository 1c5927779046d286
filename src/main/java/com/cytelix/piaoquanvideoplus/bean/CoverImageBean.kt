/*
 * Holds a cover image path, its width and height, and a thumbnail path, and flattens them into an
 * Android Parcel.
 */
package com.cytelix.piaoquanvideoplus.bean

import android.os.Parcel
import android.os.Parcelable

data class CoverImageBean(
    var coverImgPath: String?,
    var width: Int = 0,
    var height: Int = 0,
    var thumbnailImagePath: String?
) : Parcelable {

    /**
     * Reads the fields in the order writeToParcel writes them (string, int, int, string), so
     * changing the order on either side would put values in the wrong fields.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readString()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(coverImgPath)
        parcel.writeInt(width)
        parcel.writeInt(height)
        parcel.writeString(thumbnailImagePath)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<CoverImageBean> {
            override fun createFromParcel(parcel: Parcel): CoverImageBean {
                return CoverImageBean(parcel)
            }

            override fun newArray(size: Int): Array<CoverImageBean?> {
                return arrayOfNulls(size)
            }
        }
    }
}
