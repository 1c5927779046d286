/*
 * Holds a favorited item with its music and background-music data, can be written to a Parcel, and
 * sorts by the time it was favorited. Writing puts the nested MusicData first, then BgmData, then
 * the scalar fields. The parcel constructor must read them back in that same order.
 */
package com.cytelix.piaoquanvideoplus.bean

import android.os.Parcel
import android.os.Parcelable

data class FavoriteBean(
    val musicData: com.cytelix.piaoquanvideoplus.bean.MusicData,
    val bgmData: com.cytelix.piaoquanvideoplus.bean.BgmData,
    val bgmId: Int,
    val favoriteTimestamp: Long,
    val favoriteId: Int,
    val musicId: String,
    val originType: Int,
    val favoriteUid: Int
) : Parcelable, Comparable<FavoriteBean> {
    /**
     * The nested creators read from the same parcel, one after the other. readString()!! throws if
     * musicId was written as null.
     */
    constructor(parcel: Parcel) : this(
        MusicData.CREATOR.createFromParcel(parcel) as MusicData,
        BgmData.CREATOR.createFromParcel(parcel) as BgmData,
        parcel.readInt(),
        parcel.readLong(),
        parcel.readInt(),
        parcel.readString()!!,
        parcel.readInt(),
        parcel.readInt()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        musicData.writeToParcel(parcel, 0)
        bgmData.writeToParcel(parcel, 0)
        parcel.writeInt(bgmId)
        parcel.writeLong(favoriteTimestamp)
        parcel.writeInt(favoriteId)
        parcel.writeString(musicId)
        parcel.writeInt(originType)
        parcel.writeInt(favoriteUid)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Sorts ascending by favoriteTimestamp, so 100 comes before 200. Equal timestamps return 0
     * whatever the other fields hold.
     */
    override fun compareTo(other: FavoriteBean): Int {
        return this.favoriteTimestamp.compareTo(other.favoriteTimestamp)
    }

    companion object CREATOR : Parcelable.Creator<FavoriteBean> {
        override fun createFromParcel(parcel: Parcel): FavoriteBean {
            return FavoriteBean(parcel)
        }

        override fun newArray(size: Int): Array<FavoriteBean?> {
            return arrayOfNulls(size)
        }
    }


}
