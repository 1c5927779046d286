/*
 * Holds one related video's cover, description, dimensions, rotation, size, status and title, and
 * makes it Parcelable. writeToParcel writes the fields in a fixed order, the Parcel constructor
 * reads them back in that same order, and CREATOR builds instances through that constructor.
 */
package com.cytelix.piaoquanvideoplus.bean.message

import android.os.Parcel
import android.os.Parcelable

data class RelVideoData(
    val coverImg: CoverImg?,
    val descr: String? = "",
    val height: Int,
    val id: Int,
    val rotate: String,
    val size: Long,
    val status: Int,
    val title: String,
    val width: Int
):Parcelable{
    /**
     * Reads fields in the same order writeToParcel writes them, so moving a field on either side
     * shifts every later value. The !! on rotate and title throws if the parcel held null there.
     */
    constructor(parcel: Parcel) : this(
        // a leading int flag tells whether a cover image follows
        if (parcel.readInt() != 0) CoverImg.CREATOR.createFromParcel(parcel) else null,
        parcel.readString(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readString()!!,
        parcel.readLong(),
        parcel.readInt(),
        parcel.readString()!!,
        parcel.readInt()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // This 1/0 flag is what the Parcel constructor checks before reading a cover.
        if (coverImg != null) {
            parcel.writeInt(1)
            coverImg.writeToParcel(parcel, 0)
        } else {
            parcel.writeInt(0)
        }
        parcel.writeString(descr)
        parcel.writeInt(height)
        parcel.writeInt(id)
        parcel.writeString(rotate)
        parcel.writeLong(size)
        parcel.writeInt(status)
        parcel.writeString(title)
        parcel.writeInt(width)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<RelVideoData> {
        override fun createFromParcel(parcel: Parcel): RelVideoData {
            return RelVideoData(parcel)
        }

        override fun newArray(size: Int): Array<RelVideoData?> {
            return arrayOfNulls(size)
        }
    }
}
