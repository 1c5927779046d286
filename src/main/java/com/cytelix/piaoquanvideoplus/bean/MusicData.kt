/*
 * Holds one background-music track as an immutable Parcelable record. writeToParcel writes its
 * fourteen fields in declaration order, and Creator.createFromParcel reads them back by position
 * in that same order, so the two sequences must always be edited together. The favoriteStatus
 * default of 1 applies only when the object is built in code, because the parcel always carries
 * the field's actual value.
 */
package com.cytelix.piaoquanvideoplus.bean

import android.os.Parcel
import android.os.Parcelable

data class MusicData(
    val accompanimentPath: String,  // 伴奏地址
    val cateId: Int,                // 背景音乐分类 ID
    val coverUrl: String,           // 背景乐封面
    val duration: Int,              // 背景乐长度
    val favoriteStatus: Int = 1,    // 是否收藏
    val musicId: String,            // 背景乐id
    val musicLabels: String,        // 背景乐label
    val musicName: String,          // 背景乐名称
    val musicPath: String,          // 背景乐本地地址
    val musicSinger: String,        // 背景乐作者
    val originType: Int,            // 来源
    val sortNum: Int,               // 排序
    val vodAccompanimentMediaId: String,    // 背景乐伴奏媒体id
    val vodMusicMediaId: String     // 背景乐媒体id
):Parcelable {
    /**
     * Returns 0 because the parcel holds only ints and strings, with no file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * The flags argument p1 is ignored, and the write order here defines the wire layout.
     */
    override fun writeToParcel(p0: Parcel, p1: Int) {
        p0.run {
            writeString(accompanimentPath)
            writeInt(cateId)
            writeString(coverUrl)
            writeInt(duration)
            writeInt(favoriteStatus)
            writeString(musicId)
            writeString(musicLabels)
            writeString(musicName)
            writeString(musicPath)
            writeString(musicSinger)
            writeInt(originType)
            writeInt(sortNum)
            writeString(vodAccompanimentMediaId)
            writeString(vodMusicMediaId)
        }
    }

    companion object{
        @JvmField
        val CREATOR = MusicData.Creator()
    }
    class Creator : Parcelable.Creator<MusicData>{
        override fun createFromParcel( p0: Parcel): MusicData {
            return p0.run {
                // The reads are positional: string, int, string, int, int, five strings, int, int,
                // string, string. Any swap against writeToParcel would shift every later field.
                MusicData(readString(),readInt(),readString(),readInt(),readInt(),
                    readString(),readString(),readString(),readString(),readString(),
                    readInt(),readInt(),readString(),readString())

            }

        }

        override fun newArray(p0: Int): Array<MusicData?> {
            return arrayOfNulls(p0)
        }

    }
}
