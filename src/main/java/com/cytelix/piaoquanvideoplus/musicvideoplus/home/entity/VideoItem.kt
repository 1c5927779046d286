/*
 * Holds one category (id, optional emoji, name) with its videos, and writes them to a Parcel in a
 * fixed order: id, emoji, name, video count, then each VideoBean. createFromParcel reads them back
 * in that same order.
 */
package com.cytelix.piaoquanvideoplus.musicvideoplus.home.entity

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep

import com.cytelix.piaoquanvideoplus.bean.VideoBean

import java.util.ArrayList

@Keep
data class VideoItem(
    val categoryId: Int,
    val categoryEmoji: String?,
    val categoryName: String,
    val videos: List<VideoBean>
) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(categoryId)
        parcel.writeString(categoryEmoji)
        parcel.writeString(categoryName)
        // The count tells the reader how many VideoBeans follow; the videos list is non-null by
        // type, so unlike VideoEntity no presence marker is written.
        parcel.writeInt(videos.size)
        videos.forEach {
            it.writeToParcel(parcel, 0)
        }
    }

    companion object CREATOR : Parcelable.Creator<VideoItem> {
        override fun createFromParcel(parcel: Parcel): VideoItem {
            val categoryId = parcel.readInt()
            val categoryEmoji = parcel.readString()
            // categoryName is non-null in the constructor, so a null read throws.
            val categoryName = parcel.readString()!!
            val videos = parcel.readInt().let { size ->
                ArrayList<VideoBean>(size).also { list ->
                    for (index in size downTo 1) {
                        list.add(VideoBean.CREATOR.createFromParcel(parcel))
                    }
                }
            }
            return VideoItem(categoryId, categoryEmoji, categoryName, videos)
        }

        override fun newArray(size: Int): Array<VideoItem?> {
            return arrayOfNulls(size)
        }
    }
}
