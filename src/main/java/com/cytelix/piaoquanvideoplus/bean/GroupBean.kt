/*
 * Describes a video group by name, id, video count and cover path, and passes through a Parcel as
 * string, int, int, string. Equality rests on id alone, so two groups with the same id but
 * different names or counts compare equal in lists and sets.
 */
package com.cytelix.piaoquanvideoplus.bean

import android.os.Parcel
import android.os.Parcelable

data class GroupBean(
    var collectionName: String = "全部视频",
    val id: Int = 0,
    var videos: Int = 0,
    var coverImagePath: String? = ""
) : Parcelable {
    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<GroupBean> {
            override fun createFromParcel(parcel: Parcel) = with(parcel) {
                // The order mirrors writeToParcel, and reading id before collectionName would
                // misalign all four fields.
                GroupBean(
                    readString(), readInt(), readInt(), readString()
                )
            }

            override fun newArray(size: Int): Array<GroupBean?> = arrayOfNulls(size)
        }
    }

    // Groups are identified by id only
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // When other is null its javaClass is null, so null input returns false here.
        if (javaClass != other?.javaClass) return false
        other as GroupBean
        return id == other.id
    }

    override fun hashCode(): Int {
        return id xor (id ushr 32)
    }

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        with(dest) {
            writeString(collectionName)
            writeInt(id)
            writeInt(videos)
            writeString(coverImagePath)
        }
    }

}
