/*
 * Event with a target index, an optional child index, a video id and a share id, made Parcelable
 * by hand.
 */
package com.cytelix.piaoquanvideoplus.common

import android.os.Parcel
import android.os.Parcelable

data class Main2ChildEvent(
    var index: Int,
    var toChild: Int = 0,
    val videoId: Int = 0,
    val shareId: String = "",
) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Writes the fields in the order index, toChild, videoId, shareId. createFromParcel reads them
     * back positionally, so both orders must match.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(index)
        parcel.writeInt(toChild)
        parcel.writeInt(videoId)
        parcel.writeString(shareId)
    }

    /**
     * Because the companion is named CREATOR, Kotlin emits a static CREATOR field on the class,
     * which is where Parcelable lookup expects to find it.
     */
    companion object CREATOR : Parcelable.Creator<Main2ChildEvent> {
        /**
         * readString()!! throws if the string read back is null. shareId is a non-null String, so
         * writeToParcel never writes a null there.
         */
        override fun createFromParcel(inParcel: Parcel): Main2ChildEvent {
            return Main2ChildEvent(
                inParcel.readInt(),
                inParcel.readInt(),
                inParcel.readInt(),
                inParcel.readString()!!
            )
        }

        override fun newArray(size: Int): Array<Main2ChildEvent?> {
            return arrayOfNulls(size)
        }
    }


}
