/*
 * Holds a parent project ID, a root project ID, a parent video ID and a mutable project ID. It is
 * Parcelable, so it can be written to and rebuilt from an Android Parcel. writeToParcel and
 * CREATOR must keep the same field order.
 */
package com.cytelix.piaoquanvideoplus.videocreate.bean

import android.os.Parcel
import android.os.Parcelable

data class ReProduceParams(val parentProjectId:String = "",
                           val rootProjectId:String = "",
                           val parentVideoId:Int = 0,
                           var projectId:String = ""):Parcelable{
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(parentProjectId)
        parcel.writeString(rootProjectId)
        parcel.writeInt(parentVideoId)
        parcel.writeString(projectId)
    }

    companion object CREATOR:Parcelable.Creator<ReProduceParams>{
        override fun createFromParcel(source: Parcel): ReProduceParams {
            // Reads in the order writeToParcel writes: string, string, int, string. Each !! throws
            // if a null string comes back, so every field must be written as a non-null string.
            return ReProduceParams(source.readString()!!,source.readString()!!,source.readInt(),source.readString()!!)
        }

        override fun newArray(size: Int): Array<ReProduceParams?> {
            return arrayOfNulls<ReProduceParams>(size)
        }
    }
}
