/*
 * Bundles a list of tags and a list of video categories, and flattens both into a Parcel, tags
 * first, then videos. createFromParcel must read in that same order because a Parcel is read
 * sequentially. Each element is delegated to HeaderMaker or VideoItem.
 */
package com.cytelix.piaoquanvideoplus.musicvideoplus.home.entity

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep

import com.cytelix.piaoquanvideoplus.videocreate.mvp.base.IBaseModelEntity

import java.util.ArrayList

@Keep
data class VideoEntity(
    var tags: List<HeaderMaker>? = ArrayList(),
    var videos: List<VideoItem>? = ArrayList()
) : IBaseModelEntity() {
    override val itemType: Int
        get() = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Each list is preceded by 1 when present and 0 when null
        tags?.let {
            parcel.writeInt(1)
            // The size tells the reader how many elements follow: two tags write 1, 2, then both
            // HeaderMakers, while null tags write only 0.
            parcel.writeInt(it.size)
            it.forEach { haderMaker ->
                haderMaker.writeToParcel(parcel, 0)
            }
        } ?: parcel.writeInt(0)

        videos?.let {
            parcel.writeInt(1)
            parcel.writeInt(it.size)
            it.forEach { videoItem ->
                videoItem.writeToParcel(parcel, 0)
            }
        } ?: parcel.writeInt(0)
    }

    companion object CREATOR : Parcelable.Creator<VideoEntity> {
        override fun createFromParcel(parcel: Parcel): VideoEntity {
            // A nonzero marker means a size and that many HeaderMakers follow; the downTo loop
            // just runs size times, so a size of 0 yields an empty list, not null.
            val tags =
                if (parcel.readInt() != 0) parcel.readInt().let { size ->
                    ArrayList<HeaderMaker>(size).also { list ->
                        for (index in size downTo 1) {
                            list.add(HeaderMaker.CREATOR.createFromParcel(parcel))
                        }
                    }
                } else null
            // Read only after every tag has been consumed, matching the write order.
            val videos =
                if (parcel.readInt() != 0) parcel.readInt().let { size ->
                    ArrayList<VideoItem>(size).also { list ->
                        for (index in size downTo 1) {
                            list.add(VideoItem.CREATOR.createFromParcel(parcel))
                        }
                    }
                } else null
            return VideoEntity(tags, videos)
        }

        override fun newArray(size: Int): Array<VideoEntity?> {
            return arrayOfNulls(size)
        }
    }
}
