/*
 * Describes one merged voice recording, given by its file path and duration, with optional
 * uploaded material, an avatar URL and a type that defaults to "speech". It can travel through an
 * Android Parcel or through Java serialization. The Parcel form writes path, duration, the upload
 * flag, a presence flag followed by the nested OssMaterial, then avatarUrl and type. The
 * constructor reads these fields back in that same order.
 */
package com.cytelix.piaoquanvideoplus.videocreate

import android.os.Parcel
import android.os.Parcelable

import java.io.Serializable

data class RecordMergedVoice(
    val path: String,
    val duration: Long,
    @Transient
    var isTranslateUploading: Boolean = false,
    var ossMaterial: OssMaterial? = null,
    var avatarUrl: String? = "",
    var type: String = "speech"
) : Parcelable, Serializable {
    /**
     * path and type are read with !!, so a parcel holding null in either place throws a
     * NullPointerException.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readLong(),
        parcel.readInt() != 0,
        if (parcel.readInt() != 0) OssMaterial.CREATOR.createFromParcel(parcel) else null,
        parcel.readString(),
        parcel.readString()!!
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(path)
        parcel.writeLong(duration)
        // The Parcel form keeps the upload flag, while @Transient makes Java serialization leave
        // it out.
        parcel.writeInt(if (isTranslateUploading) 1 else 0)
        val material = ossMaterial
        if (material != null) {
            parcel.writeInt(1)
            // The nested material is written inline right after its presence flag, at the spot
            // where the constructor reads it back through OssMaterial.CREATOR.
            material.writeToParcel(parcel, 0)
        } else {
            parcel.writeInt(0)
        }
        parcel.writeString(avatarUrl)
        parcel.writeString(type)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<RecordMergedVoice> {
        override fun createFromParcel(parcel: Parcel): RecordMergedVoice {
            return RecordMergedVoice(parcel)
        }

        override fun newArray(size: Int): Array<RecordMergedVoice?> {
            return arrayOfNulls(size)
        }
    }
}
