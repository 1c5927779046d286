/*
 * Holds one music entry for the video-creation flow and carries it between Android components
 * through Parcelable. writeToParcel and the CREATOR companion handle the same fields in the same
 * fixed order, with the nested BgMusicBean sent behind a presence flag. clone makes a copy with
 * the playback and edit flags cleared. compareTo orders entries by favoriteTimestamp, and
 * configBgm copies the music fields into the attached BgMusicBean so the two stay in step.
 */
package com.cytelix.piaoquanvideoplus.bean

import android.os.Parcel
import android.os.Parcelable
import com.cytelix.core.utils.LogUtils
import com.cytelix.piaoquanvideoplus.videocreate.bean.BgMusicBean
import com.cytelix.piaoquanvideoplus.videocreate.mvp.base.IBaseModelEntity

/**
 * @describe 音乐的实体类
 */
data class VideoChooseMusicBean(
    val musicName: String? = "", var musicPath: String? = "", val id: String? = "", val bgmId: String? = "",
    val cateId: Int = 0, val uid: Long = 0,
    var coverUrl: String? = "", val mediaId: String? = "",
    val musicId: String? = "", var width: Int = 0, var height: Int = 0,
    var duration: String? = "0",
    var favoriteStatus: Int, var isPlaying: Boolean, var isEditMusic: Boolean = false,  // 是否是音乐编辑
    var bgMusicVolume: Float = 0.3f, // 背景音量大小
    var bgMusicCurPostion: Int = 0,  // 背景音乐当前播放进度
    val accompanimentPath: String? = "",  //无人声伴奏音乐播放地址
    val musicLabels: String? = "",  // 音乐的标签
    val musicSinger: String? = "",  // 歌手
    val originType: Int = 2,
    val relId: String? = "",
    val sortNum: Int = 0,
    val vodAccompanimentMediaId: String? = "",  // 伴奏音频媒资id
    val vodMusicMediaId: String? = "",     // 原唱音频媒资id
    var bgMusicBean: BgMusicBean? = BgMusicBean("", 0, 0L, 0.3f, coverUrl,originType = originType),
    var favoriteTimestamp: Long = 0,
) : IBaseModelEntity(), Parcelable, Comparable<VideoChooseMusicBean> {

    /**
     * The field order here is the wire format. createFromParcel passes values to the constructor
     * by position, so any write added, removed or reordered here needs the same change there, or
     * later fields are read from the wrong place. Booleans are written as 1 or 0 ints.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(musicName)
        parcel.writeString(musicPath)
        parcel.writeString(id)
        parcel.writeString(bgmId)
        parcel.writeInt(cateId)
        parcel.writeLong(uid)
        parcel.writeString(coverUrl)
        parcel.writeString(mediaId)
        parcel.writeString(musicId)
        parcel.writeInt(width)
        parcel.writeInt(height)
        parcel.writeString(duration)
        parcel.writeInt(favoriteStatus)
        parcel.writeInt(if (isPlaying) 1 else 0)
        parcel.writeInt(if (isEditMusic) 1 else 0)
        parcel.writeFloat(bgMusicVolume)
        parcel.writeInt(bgMusicCurPostion)
        parcel.writeString(accompanimentPath)
        parcel.writeString(musicLabels)
        parcel.writeString(musicSinger)
        parcel.writeInt(originType)
        parcel.writeString(relId)
        parcel.writeInt(sortNum)
        parcel.writeString(vodAccompanimentMediaId)
        parcel.writeString(vodMusicMediaId)
        // A leading int tells the reader whether a BgMusicBean follows, so it knows whether to
        // call BgMusicBean.CREATOR before reading favoriteTimestamp.
        if (bgMusicBean != null) {
            parcel.writeInt(1)
            bgMusicBean?.writeToParcel(parcel, 0)
        } else {
            parcel.writeInt(0)
        }
        parcel.writeLong(favoriteTimestamp)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<VideoChooseMusicBean> {
        override fun newArray(size: Int): Array<VideoChooseMusicBean?> {
            return arrayOfNulls(size)
        }

        /**
         * Reads follow constructor argument order, which matches the write order. Any nonzero int
         * reads back as true for isPlaying and isEditMusic.
         */
        override fun createFromParcel(parcel: Parcel): VideoChooseMusicBean {
            return VideoChooseMusicBean(
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readInt(),
                parcel.readLong(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readInt(),  //width
                parcel.readInt(),
                parcel.readString(),
                parcel.readInt(),
                parcel.readInt() != 0,
                parcel.readInt() != 0,
                parcel.readFloat(),
                parcel.readInt(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readInt(),
                parcel.readString(),
                parcel.readInt(),
                parcel.readString(),
                parcel.readString(),
                if (parcel.readInt() != 0) BgMusicBean.CREATOR.createFromParcel(parcel) else null,
                parcel.readLong()
            )
        }
    }

    /**
     * Every instance reports view type 0.
     */
    override val itemType: Int get() {
        return 0
    }

    /**
     * The copy always starts not playing and not in edit mode. bgMusicBean is not passed, so the
     * copy gets a new default BgMusicBean with an empty path, this coverUrl and this originType,
     * instead of sharing this one. Call configBgm on the copy to fill it.
     */
    public override fun clone(): VideoChooseMusicBean {
        return VideoChooseMusicBean(
            musicName, musicPath, id, bgmId,
            cateId, uid, coverUrl,
            mediaId, musicId, width,
            height, duration, favoriteStatus,
            false, false, bgMusicVolume, bgMusicCurPostion,
            accompanimentPath, musicLabels, musicSinger,
            originType, relId, sortNum, vodAccompanimentMediaId, vodMusicMediaId,
            favoriteTimestamp = this.favoriteTimestamp
        )
    }

    /**
     * Orders ascending by favoriteTimestamp, so sorting puts the oldest favorite first. For
     * example, timestamps 5 and 9 give -1, and equal timestamps give 0.
     */
    override fun compareTo(other: VideoChooseMusicBean): Int {
        return if (this.favoriteTimestamp > other.favoriteTimestamp) {
            1
        } else if (this.favoriteTimestamp < other.favoriteTimestamp) {
            -1
        } else {
            0
        }
    }

    /**
     * 设置背景音乐对象
     */
    fun configBgm() {
        // musicPath must be non-null here and below, or the !! throws a NullPointerException.
        if (bgMusicBean == null) {
            bgMusicBean = BgMusicBean(this.musicPath!!, 0, 0L, 0.3f, this.coverUrl)
        }
        // Overwrites the bean's fields even when the bean already existed, so repeated calls pick
        // up changes to musicPath or coverUrl. The bean's mediaId takes this entry's musicId.
        bgMusicBean?.path = this.musicPath!!
        bgMusicBean?.coverUrl = this.coverUrl
        bgMusicBean?.mediaId = this.musicId
        bgMusicBean?.musicName = this.musicName
        bgMusicBean?.originType = this.originType
        LogUtils.d("bgm", "背景音乐：$bgMusicBean")
    }

}
