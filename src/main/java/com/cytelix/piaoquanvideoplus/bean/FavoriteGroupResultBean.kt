/*
 * Carries an id, collectionName and videoId through a Parcel, with videoId defaulting to zero.
 * writeToParcel writes int, string, int, and createFromParcel reads them back in that same order.
 */
package com.cytelix.piaoquanvideoplus.bean

import android.os.Parcel
import android.os.Parcelable

data class FavoriteGroupResultBean (
    val id: Int,
    val collectionName: String,
    var videoId: Int = 0
) : Parcelable {
    companion object {
        @JvmField val CREATOR = object : Parcelable.Creator<FavoriteGroupResultBean> {
            override fun createFromParcel(parcel: Parcel) = with(parcel) {
                // Reads must follow the write order exactly, or every later field gets shifted.
                FavoriteGroupResultBean(readInt(), readString(), readInt()
                )
            }

            override fun newArray(size: Int): Array<FavoriteGroupResultBean?> = arrayOfNulls(size)
        }
    }

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        with(dest){
            writeInt(id)
            writeString(collectionName)
            writeInt(videoId)
        }
    }

}
