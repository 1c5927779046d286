/*
 * Holds one background-music choice and can be passed between Android components as a Parcelable.
 * It also listens for its own file download. downloadbgm registers the instance as an observer and
 * starts a download keyed by the path. onDownloadEvent then either drops the observer or swaps
 * path for the local file. The parcel constructor and writeToParcel must keep the same field
 * order, and each nullable value carries a presence flag.
 */
package com.cytelix.piaoquanvideoplus.videocreate.bean

import android.os.Parcel
import android.os.Parcelable
import com.cytelix.core.utils.LogUtils
import com.cytelix.piaoquanvideoplus.util.FileUtils
import com.cytelix.piaoquanvideoplus.videocreate.OssMaterial
import com.cytelix.piaoquanvideoplus.videocreate.media.MediaMaterialDownloader
import com.cytelix.piaoquanvideoplus.videocreate.media.MediaMaterialDownloader.DownloadPayload
import com.cytelix.piaoquanvideoplus.videocreate.media.MediaMaterialDownloader.DownloadTaskListener

/**
 * All properties are mutable, and path is changed after construction once the download reaches an
 * existing local file.
 */
data class BgMusicBean(
    var path: String = "",
    var startTime: Long = 0,
    var endTime: Long = 0,
    var volume: Float = 0.3f,
    var coverUrl: String? = "",
    var mediaId: String? = "",
    var duration: Long = 0,
    var originType: Int = -1,
    var selectVoiceType: Int = 1,
    var mMaterialInfo: OssMaterial? = null,
    var musicName: String? = "",
    var isAccompaniment: Boolean? = false,
    var rhythmMusicSpeed: Int? = 2  //  音乐节奏, 默认2
) : Parcelable, DownloadTaskListener {

    /**
     * Registers before starting so early events reach this instance; the path is passed as both
     * the source and the download key, and onDownloadEvent compares that key with this bean's own
     * path.
     */
    fun downloadbgm(bgMusicBean: BgMusicBean) {
        MediaMaterialDownloader.registerObserver(this)
        MediaMaterialDownloader.startDownload(bgMusicBean.path, bgMusicBean.path)
    }
    override fun onDownloadEvent(downloadPayload: DownloadPayload) {
        LogUtils.d(
            "VideoCreateActivity", "onDownloadEvent:" + downloadPayload.toString()
        )
        // Only this music's download counts: its key is the path the download was started with.
        // A failure removes the observer. The path is switched and the observer removed once the
        // downloaded file exists.
        if (downloadPayload.downloadKey != path) return
        if (downloadPayload.type == 2) {
            MediaMaterialDownloader.unRegisterObserver(this)
        } else if (downloadPayload.path != null && FileUtils.isFileExists(downloadPayload.path)) {
            this.path = downloadPayload.path
            MediaMaterialDownloader.unRegisterObserver(this)
        }
    }

    /**
     * Reads values in exactly the order writeToParcel writes them, so a field added to one must be
     * added to the other at the same position; for example the ints 1 then 1 restore
     * isAccompaniment as true, while a lone 0 restores null.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readLong(),
        parcel.readLong(),
        parcel.readFloat(),
        parcel.readString(),
        parcel.readString(),
        parcel.readLong(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readInt().let { if (it != 0) OssMaterial.CREATOR.createFromParcel(parcel) else null },
        parcel.readString(),
        parcel.readInt().let { if (it != 0) parcel.readInt() != 0 else null },
        parcel.readInt().let { if (it != 0) parcel.readInt() else null }
    ) {
    }

    /**
     * Android's Parcelable machinery looks up a creator named CREATOR to rebuild instances from a
     * Parcel.
     */
    companion object CREATOR : Parcelable.Creator<BgMusicBean> {
        override fun createFromParcel(parcel: Parcel): BgMusicBean {
            return BgMusicBean(parcel)
        }

        override fun newArray(size: Int): Array<BgMusicBean?> {
            return arrayOfNulls(size)
        }
    }

    override fun toString(): String {
        return "BgMusicBean(path='$path', startTime=$startTime, endTime=$endTime, volume=$volume, " +
            "coverUrl=$coverUrl, mediaId=$mediaId, duration=$duration, originType=$originType, " +
            "selectVoiceType=$selectVoiceType, mMaterialInfo=$mMaterialInfo, musicName=$musicName, " +
            "isAccompaniment=$isAccompaniment)"
    }

    /**
     * Returns 0, so the parcel is declared to hold no file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(path)
        parcel.writeLong(startTime)
        parcel.writeLong(endTime)
        parcel.writeFloat(volume)
        parcel.writeString(coverUrl)
        parcel.writeString(mediaId)
        parcel.writeLong(duration)
        parcel.writeInt(originType)
        parcel.writeInt(selectVoiceType)
        // Nullable values are preceded by a presence flag
        val materialInfo = mMaterialInfo
        if (materialInfo != null) {
            parcel.writeInt(1)
            // OssMaterial writes its own fields inline here, and the constructor reads them back
            // at the same position through OssMaterial.CREATOR.
            materialInfo.writeToParcel(parcel, 0)
        } else {
            parcel.writeInt(0)
        }
        parcel.writeString(musicName)
        val accompaniment = isAccompaniment
        if (accompaniment != null) {
            parcel.writeInt(1)
            parcel.writeInt(if (accompaniment) 1 else 0)
        } else {
            parcel.writeInt(0)
        }
        // A null speed is written as the single int 0 and comes back as null, not as the default
        // of 2.
        val speed = rhythmMusicSpeed
        if (speed != null) {
            parcel.writeInt(1)
            parcel.writeInt(speed)
        } else {
            parcel.writeInt(0)
        }
    }
}
