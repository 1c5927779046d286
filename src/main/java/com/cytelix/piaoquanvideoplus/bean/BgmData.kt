/*
 * Holds one background-music track and makes it Parcelable so it can be passed between Android
 * components. writeToParcel and CREATOR.createFromParcel must use the same field order.
 */
package com.cytelix.piaoquanvideoplus.bean

import android.os.Parcel
import android.os.Parcelable

/**
 * 类描述：背景音乐
 */
data class BgmData(
    val bgmId: Int,
    val cateId: Int,
    val coverUrl: String,
    val duration: Int,
    val favoriteStatus: Int,
    val mediaUrl: String,
    val name: String,
    val ossObjectKey: String,
    val uid: Int,
    val vodMediaId: String
) : Parcelable {
    /**
     * Writes all ten fields in declaration order. createFromParcel reads them back in exactly this
     * sequence, so reordering either side silently shifts values into the wrong fields.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) = with(parcel) {
        writeInt(bgmId)
        writeInt(cateId)
        writeString(coverUrl)
        writeInt(duration)
        writeInt(favoriteStatus)
        writeString(mediaUrl)
        writeString(name)
        writeString(ossObjectKey)
        writeInt(uid)
        writeString(vodMediaId)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<BgmData> {
        /**
         * Rebuilds the object by reading ints and strings in the order they were written. Every
         * string is cast to non-null String, so a null string in the parcel makes the cast throw.
         */
        override fun createFromParcel(parcel: Parcel): BgmData {
            return BgmData(
                parcel.readInt(),
                parcel.readInt(),
                parcel.readString() as String,
                parcel.readInt(),
                parcel.readInt(),
                parcel.readString() as String,
                parcel.readString() as String,
                parcel.readString() as String,
                parcel.readInt(),
                parcel.readString() as String
            )
        }

        override fun newArray(size: Int): Array<BgmData?> {
            return arrayOfNulls(size)
        }
    }
}
