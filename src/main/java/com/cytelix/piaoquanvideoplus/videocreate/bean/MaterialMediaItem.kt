/*
 * Describes one piece of network material (an image, a GIF, a video, or a video held only by an
 * outside-channel ID) and decides its kind from which of its URL or ID fields are non-empty.
 * getMaterialType reads outSideChannel to pick between the two NetMaterialType values.
 * getMaterialMediaDownloadUrl uses that type either to hand getUrl straight to the callback or to
 * ask CreateService for an address first. Failures are reported to MediaMaterialDownloader under
 * materialKey. The local file location lives in downloadPath, which is what path returns.
 */
package com.cytelix.piaoquanvideoplus.videocreate.bean

import android.os.Parcel
import android.os.Parcelable
import com.cytelix.module.http.http.BaseResponseSubscriber
import com.cytelix.module.http.http.RxManager
import com.cytelix.piaoquanvideoplus.api.CreateService
import com.cytelix.piaoquanvideoplus.videocreate.media.MediaMaterialDownloader
import java.io.Serializable

class MaterialMediaItem : MediaItemEntity(), Parcelable, Serializable {

    /**
     * 图片路径
     */
    var imageUrl: String? = ""

    /**
     * 视频封面图
     */
    var coversImageUrl: String? = ""

    /**
     * 视频路径
     */
    var videoUrl: String? = ""

    /**
     * gif路径
     */
    var gifUrl: String? = ""

    /**
     * 下载保存地址
     */
    var downloadPath = ""

    /**
     * 渠道 如 DOUYIN / default
     */
    var outSideChannel: String? = ""

    /**
     * 外部渠道的视频ID
     */
    var outSideVideoId: String? = ""

    /**
     * Every instance reports the same item type to MultiItemEntity-based adapters.
     */
    override val itemType: Int get() {
        return 2
    }

    /**
     * The kind checks are not exclusive, so an item with both imageUrl and gifUrl set answers true
     * to both isImage and isGif.
     */
    override fun isImage() = !imageUrl.isNullOrEmpty()

    override fun isGif() = !gifUrl.isNullOrEmpty()

    /**
     * A non-empty outSideVideoId alone makes this a video, even when videoUrl is null or empty.
     */
    override fun isVideo() = !outSideVideoId.isNullOrEmpty() || !videoUrl.isNullOrEmpty()

    override val path get() = downloadPath

    /**
     * Only an exact "DOUYIN" match selects Douyin; null, empty or any other channel falls back to
     * Default.
     */
    fun getMaterialType(): NetMaterialType {
        return if (outSideChannel == NetMaterialType.Douyin.channel) NetMaterialType.Douyin else NetMaterialType.Default
    }

    /**
     * Prefers the outside video ID; otherwise it is the URL from getUrl, which is "" when no URL
     * field is set.
     */
    val materialKey: String get() {
        return if (!outSideVideoId.isNullOrEmpty()) {
            outSideVideoId!!
        } else {
            getUrl()
        }
    }

    /**
     * Checks GIF before image, which is the reverse of getUrl, so an item with both gifUrl and
     * imageUrl shows the GIF as its cover but downloads the image; a null chosen field becomes "".
     */
    override val coverPath: String get() {
        return when {
            isGif() -> {
                gifUrl
            }
            isImage() -> {
                imageUrl
            }
            isVideo() -> {
                coversImageUrl
            }
            else -> {
                ""
            }
        } ?: ""
    }

    /**
     * Each !! comes after a check that has already found that field non-empty; a video known only
     * by outSideVideoId yields "" here when videoUrl is null or empty.
     */
    fun getUrl(): String {
        return when {
            isImage() -> {
                imageUrl!!
            }
            isGif() -> {
                gifUrl!!
            }
            isVideo() -> {
                videoUrl ?: ""
            }
            else -> {
                ""
            }
        }
    }

    /**
     * Compares size, duration and the URL and channel fields only, so items that differ just in
     * downloadPath, fitType, volume or trim times are equal; hashCode uses the same fields.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as MaterialMediaItem

        if (width != other.width) return false
        if (height != other.height) return false
        if (duration != other.duration) return false
        if (imageUrl != other.imageUrl) return false
        if (coversImageUrl != other.coversImageUrl) return false
        if (videoUrl != other.videoUrl) return false
        if (gifUrl != other.gifUrl) return false
        if (outSideChannel != other.outSideChannel) return false
        if (outSideVideoId != other.outSideVideoId) return false

        return true
    }

    override fun hashCode(): Int {
        var result = width
        result = 31 * result + height
        result = 31 * result + duration.hashCode()
        result = 31 * result + (imageUrl?.hashCode() ?: 0)
        result = 31 * result + (coversImageUrl?.hashCode() ?: 0)
        result = 31 * result + (videoUrl?.hashCode() ?: 0)
        result = 31 * result + (gifUrl?.hashCode() ?: 0)
        result = 31 * result + (outSideChannel?.hashCode() ?: 0)
        result = 31 * result + (outSideVideoId?.hashCode() ?: 0)
        return result
    }

    /**
     * Only the fields listed here carry over; startTime, endTime, scaleType, the transcoding path,
     * mMaterialInfo, converUri and isShortestGif start from their defaults in the new item.
     */
    override fun copy(): MediaItemEntity {
        return MaterialMediaItem().apply {
            this.width = this@MaterialMediaItem.width
            this.height = this@MaterialMediaItem.height
            this.duration = this@MaterialMediaItem.duration
            this.imageUrl = this@MaterialMediaItem.imageUrl
            this.coversImageUrl = this@MaterialMediaItem.coversImageUrl
            this.videoUrl = this@MaterialMediaItem.videoUrl
            this.gifUrl = this@MaterialMediaItem.gifUrl
            this.downloadPath = this@MaterialMediaItem.downloadPath
            this.fitType = this@MaterialMediaItem.fitType
            this.volume = this@MaterialMediaItem.volume
            this.outSideChannel = this@MaterialMediaItem.outSideChannel
            this.outSideVideoId = this@MaterialMediaItem.outSideVideoId
        }
    }

    override fun toString(): String {
        return "MaterialMediaItem(imageUrl=$imageUrl, coversImageUrl=$coversImageUrl, videoUrl=$videoUrl, gifUrl=$gifUrl, downloadPath='$downloadPath')"
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<MaterialMediaItem> = Creator()

        /**
         * The callback runs at once for Default items and asynchronously after the service
         * responds for Douyin items; on failure it is not called at all.
         */
        fun getMaterialMediaDownloadUrl(materialMediaItem: MaterialMediaItem, urlCallback: (downloadUrl: String) -> Unit) {
            if (materialMediaItem.getMaterialType() == NetMaterialType.Default) {
                urlCallback(materialMediaItem.getUrl())
            } else {
                // The subscription is added to a fresh RxManager that this method keeps no
                // reference to.
                RxManager().add(CreateService.getInstance()
                    .getVideoAddressById(materialMediaItem.outSideChannel, materialMediaItem.outSideVideoId)
                    .subscribe(object : BaseResponseSubscriber<List<String>>() {
                        override fun responseOnNext(t: List<String>) {
                            // Only the first returned address is used, and an empty list counts as
                            // a failure.
                            if (t.isNotEmpty()) {
                                urlCallback(t[0])
                            } else {
                                MediaMaterialDownloader.notifyDownloadFail(materialMediaItem.materialKey, "获取下载地址失败")
                            }
                        }

                        override fun responseOnError(message: String?) {
                            // The base handling runs first, then the download failure is reported
                            // under the same materialKey the downloader uses.
                            super.responseOnError(message)
                            MediaMaterialDownloader.notifyDownloadFail(materialMediaItem.materialKey, "获取下载地址失败：${message}")
                        }
                    }))
            }

        }

        /**
         * channel holds the exact string that getMaterialType compares with outSideChannel.
         */
        enum class NetMaterialType(val channel: String) {
            Douyin("DOUYIN"),
            Default("default")
        }
    }

    override fun describeContents() = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(1)
    }

    class Creator : Parcelable.Creator<MaterialMediaItem> {
        override fun createFromParcel(parcel: Parcel): MaterialMediaItem? = if (parcel.readInt() != 0) MaterialMediaItem() else null
        override fun newArray(size: Int): Array<MaterialMediaItem?> = arrayOfNulls(size)
    }
}
