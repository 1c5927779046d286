/*
 * Holds one video as received from the server, together with client-side playback,
 * exposure-reporting and comment-paging state, and moves it between Android components through
 * Parcel. writeToParcel and CREATOR.createFromParcel form a pair that must read exactly the values
 * written, in the same order and with the same types. Nullable nested beans travel behind a 1/0
 * presence int, and recommendVideos nests whole VideoBean records recursively. equals and hashCode
 * are hand-written over every constructor property, while the properties declared in the class
 * body take part in neither comparison nor parceling. The status helpers turn the numeric audit
 * and transcode codes into yes/no checks, which isAuditAndTranscodeAvailable combines.
 */
package com.cytelix.piaoquanvideoplus.bean

import android.os.Parcel
import android.os.Parcelable
import com.cytelix.module.http.bean.ExtData
import com.cytelix.piaoquanvideoplus.common.annotation.ReportField
import com.cytelix.piaoquanvideoplus.community.bean.TopicInfo
import com.cytelix.piaoquanvideoplus.videocreate.mvp.base.IBaseModelEntity

/**
 * Declared as a data class, so copy() and componentN() come from the constructor properties.
 * copy() gives the body properties their initial values and shares references such as
 * recommendVideos and coverImg with the source. The order of constructor parameters is also the
 * positional order createFromParcel relies on, so inserting a parameter means updating
 * writeToParcel and the reader at the same position.
 */
data class VideoBean(
        // 发布天数
        var sendBeforeDay: Int = 0,
        var playBeforeDay: Int = 0,
        var gmtCreateDescr: String = "",
        var changedBy: Int = 0,
        var coverImg: CoverImageBean? = null,
        var favorited: Boolean = false,
        var favoriteds: Int = 0,
        var fileExtensions: String? = null,
        var gmtCreate: String? = null,
        var gmtCreateTimestamp: Long = 0,
        var gmtModifie: String? = null,
        var gmtModifiedTimestamp: Long = 0,
        // 视频描述
        var descr: String = "",
        var height: Int = 0,
        var id: Int = 0,
        var playCount: Int = 0,
        var playCountTotal: Int = 0,
        var playTime: Long = 0,
        var rotate: String? = null,
        val shareId: String? = null,
        var shareCount: Int = 0,
        var shareCountFriend: Int = 0,
        var shareImgPath: String? = null,
        var status: Int = 0,
        var thumbnailImagePath: String? = null,
        var title: String? = null,
        var totalTime: Int = 0,
        var transcodeDoneDateTime: String? = null,
        var transcodeStatus: Int = 0,
        var auditStatus: Int = 0,
        var auditReason: String = "",
        var uid: Int = 0,
        var firstPicture: Boolean = true,
        var user: VideoCreatorBean? = null,
        var videoPath: String? = null,
        // 原始视频的宽度和高度
        var width: Int = 0,
        //评论个数
        var commentCount: Int = 0,
        var produceProjectDataV2: ProduceProjectData? = null,
        // 前端本地过程中加的字段
        var videoCoverSnapshotPath: String = "",
        var playingPosition: Int = 0,
        var lastTimestamp: Long = 0,
        var listVisibleStartTime: Long = 0,
        var recommendVideos: MutableList<VideoBean> = mutableListOf(),
        var extData: ExtData? = null,

        // true:已点过曝光上报
        var hasReportRealPlay: Boolean = false,
        // true:已点过半曝光上报
        var hasReportSemiRealPlay: Boolean = false,
        // true:已点过页面上报
        var hasReportView: Boolean = false,

        // true: 已曾经曝光过
        var hasPlayed: Boolean = false,
        // true: 已重试过播放地址
        var hasRetryPlayPath: Boolean = false,
        // true:已经用 瀑布流形式 弹过一次了
        var hasStaggeredView: Boolean = false,
        var isLastCachedVideo: Boolean = false,
        var ignoreRecommendVideos: Boolean = false,
        var topicInfo: TopicInfo? = null,
        //用户的主视频ID
        @ReportField var headVideoId: Int = 0,
        //当前视频的本地封面地址
        var localCoverPath: String = "",
        var viewStatus: Int = 1,
        //上报相关信息
        @ReportField var measureType: String = "",
        @ReportField var measureId: String = "",
        // AB实验参数
        var abInfoData: String = "",
        var categoryId: Int = 0,
        var categoryName: String = "",
        var categoryEmj: String = "",
        var belongPageSource: String = "shanyinApp-category",
        ) : IBaseModelEntity(), Parcelable {

    // recommendLogVO and recommendId are body properties. writeToParcel does not write them, so a
    // parceled copy comes back with empty strings, and they do not affect equals or hashCode.
    var recommendLogVO: String = ""
    var recommendId: String = ""

    // 是否已请求评论
    var hasRequestComment: Boolean = false
    // Comment paging state lives only in memory. commentPageNum starts at 1 and, like the other
    // body fields, is back at its initial value after parceling or copy().
    var comments: MutableList<CommentBean> = mutableListOf()
    var commentDisplayPosition = 0
    var commentPageNum: Int = 1
    var commentLoadEnd: Boolean = false

    // 是否显示滑动引导图标
    var showScrollGuideIcon: Boolean = false

    //卡片关注样式所需属性
    var followUserInfo: RecommendUser? = null

    // 是否自动弹卡片关注窗口
    var autoShowFollowWindow: Boolean = false

    var pageCategoryId: Int = 0

    // Overrides the base entity's itemType with a fixed 2018. It is a var, so a caller may retag
    // an instance, but the value is not parceled and a rebuilt instance is back at 2018.
    override var itemType: Int = 2018


    // Display width after rotation. Only a rotate of "90" or "270" swaps the axes: width 1920,
    // height 1080 and rotate "90" give 1080, while rotate null, "0" or "180" gives 1920.
    val realWidth: Int
        get() {
            if (rotate != "90" && rotate != "270") {
             return width
            }
            return height
        }

    // Mirror of realWidth: the same example gives 1920 with rotate "90" and 1080 otherwise.
    val realHeight: Int
        get() {
            if (rotate != "90" && rotate != "270") return height
            return width
        }


    // True only when none of the four checks below hits. Example: auditStatus 0 with
    // transcodeStatus 3 gives true, while auditStatus 3 gives false through isAuditFail even
    // though isVideoNeedDelete is false.
    fun isAuditAndTranscodeAvailable(): Boolean {
        return !isProcessingStatus() && !isAuditFail() && !isVideoNeedDelete() && !isTranscodeFail()
    }

    // Either an auditStatus of 1 or a transcodeStatus of 2 or 5 counts here; other values are left
    // to the failure checks.
    fun isProcessingStatus(): Boolean {
        return auditStatus == 1 || transcodeStatus == 2 || transcodeStatus == 5
    }

    fun isAuditFail(): Boolean {
        return auditStatus == 2 || auditStatus == 3 || auditStatus == 4
    }

    // Codes 2 and 4 are a subset of isAuditFail, so every video that needs deleting also reports
    // audit failure; code 3 fails audit without needing deletion.
    fun isVideoNeedDelete(): Boolean {
        return auditStatus == 2 || auditStatus == 4
    }

    // Only transcodeStatus 4 counts as failure; 2 and 5 are reported by isProcessingStatus
    // instead.
    fun isTranscodeFail(): Boolean {
        return transcodeStatus == 4
    }

    // The property forms most callers use; the getters are renamed so they don't clash with the
    // functions above, which Java and the rest call.
    val isAuditAndTranscodeAvailable: Boolean @JvmName("auditAndTranscodeAvailable") get() = isAuditAndTranscodeAvailable()
    val isProcessingStatus: Boolean @JvmName("processingStatus") get() = isProcessingStatus()
    val isAuditFail: Boolean @JvmName("auditFail") get() = isAuditFail()
    val isVideoNeedDelete: Boolean @JvmName("videoNeedDelete") get() = isVideoNeedDelete()
    val isTranscodeFail: Boolean @JvmName("transcodeFail") get() = isTranscodeFail()

    // Lists most constructor and body properties but leaves out playCountTotal, shareId,
    // produceProjectDataV2, topicInfo, abInfoData and the category fields. recommendVideos is
    // printed through each nested VideoBean's own toString, so a long recommendation chain yields
    // long output.
    override fun toString(): String {
        return "VideoBean(sendBeforeDay=$sendBeforeDay, playBeforeDay=$playBeforeDay, gmtCreateDescr='$gmtCreateDescr', changedBy=$changedBy, coverImg=$coverImg, favorited=$favorited, favoriteds=$favoriteds, fileExtensions=$fileExtensions, gmtCreate=$gmtCreate, gmtCreateTimestamp=$gmtCreateTimestamp, gmtModifie=$gmtModifie, gmtModifiedTimestamp=$gmtModifiedTimestamp, descr='$descr', height=$height, id=$id, playCount=$playCount, playTime=$playTime, rotate=$rotate, shareCount=$shareCount, shareCountFriend=$shareCountFriend, shareImgPath=$shareImgPath, status=$status, thumbnailImagePath=$thumbnailImagePath, title=$title, totalTime=$totalTime, transcodeDoneDateTime=$transcodeDoneDateTime, transcodeStatus=$transcodeStatus, auditStatus=$auditStatus, auditReason='$auditReason', uid=$uid, firstPicture=$firstPicture, user=$user, videoPath=$videoPath, width=$width, commentCount=$commentCount, videoCoverSnapshotPath='$videoCoverSnapshotPath', playingPosition=$playingPosition, lastTimestamp=$lastTimestamp, listVisibleStartTime=$listVisibleStartTime, recommendVideos=$recommendVideos, extData=$extData, hasReportRealPlay=$hasReportRealPlay, hasReportSemiRealPlay=$hasReportSemiRealPlay, hasReportView=$hasReportView, hasPlayed=$hasPlayed, hasRetryPlayPath=$hasRetryPlayPath, hasStaggeredView=$hasStaggeredView, isLastCachedVideo=$isLastCachedVideo, ignoreRecommendVideos=$ignoreRecommendVideos, headVideoId=$headVideoId, localCoverPath='$localCoverPath', viewStatus=$viewStatus, measureType='$measureType', measureId='$measureId', belongPageSource='$belongPageSource', recommendLogVO='$recommendLogVO', recommendId='$recommendId', hasRequestComment=$hasRequestComment, comments=$comments, commentDisplayPosition=$commentDisplayPosition, commentPageNum=$commentPageNum, commentLoadEnd=$commentLoadEnd, showScrollGuideIcon=$showScrollGuideIcon, followUserInfo=$followUserInfo, autoShowFollowWindow=$autoShowFollowWindow, pageCategoryId=$pageCategoryId)"
    }

    // Compares every constructor property, including local state such as playingPosition and the
    // report flags. Two instances of the same server video therefore compare unequal once one of
    // them has been played or reported. Body properties such as comments are ignored, and
    // recommendVideos is compared element by element through this same method.
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other is VideoBean) {
            if (sendBeforeDay == other.sendBeforeDay && playBeforeDay == other.playBeforeDay && gmtCreateDescr == other.gmtCreateDescr && changedBy == other.changedBy && coverImg == other.coverImg && favorited == other.favorited && favoriteds == other.favoriteds && fileExtensions == other.fileExtensions && gmtCreate == other.gmtCreate && gmtCreateTimestamp == other.gmtCreateTimestamp && gmtModifie == other.gmtModifie && gmtModifiedTimestamp == other.gmtModifiedTimestamp && descr == other.descr && height == other.height && id == other.id && playCount == other.playCount && playCountTotal == other.playCountTotal && playTime == other.playTime && rotate == other.rotate && shareId == other.shareId && shareCount == other.shareCount && shareCountFriend == other.shareCountFriend && shareImgPath == other.shareImgPath && status == other.status && thumbnailImagePath == other.thumbnailImagePath && title == other.title && totalTime == other.totalTime && transcodeDoneDateTime == other.transcodeDoneDateTime && transcodeStatus == other.transcodeStatus && auditStatus == other.auditStatus && auditReason == other.auditReason && uid == other.uid && firstPicture == other.firstPicture && user == other.user && videoPath == other.videoPath && width == other.width && commentCount == other.commentCount && produceProjectDataV2 == other.produceProjectDataV2 && videoCoverSnapshotPath == other.videoCoverSnapshotPath && playingPosition == other.playingPosition && lastTimestamp == other.lastTimestamp && listVisibleStartTime == other.listVisibleStartTime && recommendVideos == other.recommendVideos && extData == other.extData && hasReportRealPlay == other.hasReportRealPlay && hasReportSemiRealPlay == other.hasReportSemiRealPlay && hasReportView == other.hasReportView && hasPlayed == other.hasPlayed && hasRetryPlayPath == other.hasRetryPlayPath && hasStaggeredView == other.hasStaggeredView && isLastCachedVideo == other.isLastCachedVideo && ignoreRecommendVideos == other.ignoreRecommendVideos && topicInfo == other.topicInfo && headVideoId == other.headVideoId && localCoverPath == other.localCoverPath && viewStatus == other.viewStatus && measureType == other.measureType && measureId == other.measureId && abInfoData == other.abInfoData && categoryId == other.categoryId && categoryName == other.categoryName && categoryEmj == other.categoryEmj && belongPageSource == other.belongPageSource) {
                return true
            }
        }
        return false
    }

    // Folds the same constructor properties as equals with the usual 31 multiplier, keeping equal
    // objects at equal hashes. Nulls add 0, booleans add 1 or 0, and Long fields use their own
    // hashCode; Int overflow wraps around without error. Because the fields are mutable, changing
    // one after the object has been placed in a hashed set or used as a map key changes its hash.
    override fun hashCode(): Int {
        var result = sendBeforeDay
        result = 31 * result + playBeforeDay
        result = 31 * result + (gmtCreateDescr?.hashCode() ?: 0)
        result = 31 * result + changedBy
        result = 31 * result + (coverImg?.hashCode() ?: 0)
        result = 31 * result + (if (favorited) 1 else 0)
        result = 31 * result + favoriteds
        result = 31 * result + (fileExtensions?.hashCode() ?: 0)
        result = 31 * result + (gmtCreate?.hashCode() ?: 0)
        result = 31 * result + gmtCreateTimestamp.hashCode()
        result = 31 * result + (gmtModifie?.hashCode() ?: 0)
        result = 31 * result + gmtModifiedTimestamp.hashCode()
        result = 31 * result + (descr?.hashCode() ?: 0)
        result = 31 * result + height
        result = 31 * result + id
        result = 31 * result + playCount
        result = 31 * result + playCountTotal
        result = 31 * result + playTime.hashCode()
        result = 31 * result + (rotate?.hashCode() ?: 0)
        result = 31 * result + (shareId?.hashCode() ?: 0)
        result = 31 * result + shareCount
        result = 31 * result + shareCountFriend
        result = 31 * result + (shareImgPath?.hashCode() ?: 0)
        result = 31 * result + status
        result = 31 * result + (thumbnailImagePath?.hashCode() ?: 0)
        result = 31 * result + (title?.hashCode() ?: 0)
        result = 31 * result + totalTime
        result = 31 * result + (transcodeDoneDateTime?.hashCode() ?: 0)
        result = 31 * result + transcodeStatus
        result = 31 * result + auditStatus
        result = 31 * result + auditReason.hashCode()
        result = 31 * result + uid
        result = 31 * result + (if (firstPicture) 1 else 0)
        result = 31 * result + (user?.hashCode() ?: 0)
        result = 31 * result + (videoPath?.hashCode() ?: 0)
        result = 31 * result + width
        result = 31 * result + commentCount
        result = 31 * result + (produceProjectDataV2?.hashCode() ?: 0)
        result = 31 * result + videoCoverSnapshotPath.hashCode()
        result = 31 * result + playingPosition
        result = 31 * result + lastTimestamp.hashCode()
        result = 31 * result + listVisibleStartTime.hashCode()
        result = 31 * result + recommendVideos.hashCode()
        result = 31 * result + (extData?.hashCode() ?: 0)
        result = 31 * result + (if (hasReportRealPlay) 1 else 0)
        result = 31 * result + (if (hasReportSemiRealPlay) 1 else 0)
        result = 31 * result + (if (hasReportView) 1 else 0)
        result = 31 * result + (if (hasPlayed) 1 else 0)
        result = 31 * result + (if (hasRetryPlayPath) 1 else 0)
        result = 31 * result + (if (hasStaggeredView) 1 else 0)
        result = 31 * result + (if (isLastCachedVideo) 1 else 0)
        result = 31 * result + (if (ignoreRecommendVideos) 1 else 0)
        result = 31 * result + (topicInfo?.hashCode() ?: 0)
        result = 31 * result + headVideoId
        result = 31 * result + localCoverPath.hashCode()
        result = 31 * result + viewStatus
        result = 31 * result + measureType.hashCode()
        result = 31 * result + measureId.hashCode()
        result = 31 * result + abInfoData.hashCode()
        result = 31 * result + categoryId
        result = 31 * result + categoryName.hashCode()
        result = 31 * result + categoryEmj.hashCode()
        result = 31 * result + belongPageSource.hashCode()
        return result
    }

    // Writes fields in constructor order, and each call has a matching read at the same position
    // in createFromParcel. If the two fall out of step, every later value is read from the wrong
    // offset. The flags argument is passed on only to extData; nested beans receive 0.
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(sendBeforeDay)
        parcel.writeInt(playBeforeDay)
        parcel.writeString(gmtCreateDescr)
        parcel.writeInt(changedBy)
        // A 1 or 0 marker precedes each nullable nested bean so the reader knows whether to call
        // that bean's CREATOR; the same pattern repeats for user, produceProjectDataV2 and
        // topicInfo.
        if (coverImg != null) {
            parcel.writeInt(1)
            coverImg?.writeToParcel(parcel, 0)
        } else {
            parcel.writeInt(0)
        }
        parcel.writeInt(if (favorited) 1 else 0)
        parcel.writeInt(favoriteds)
        parcel.writeString(fileExtensions)
        parcel.writeString(gmtCreate)
        parcel.writeLong(gmtCreateTimestamp)
        parcel.writeString(gmtModifie)
        parcel.writeLong(gmtModifiedTimestamp)
        parcel.writeString(descr)
        parcel.writeInt(height)
        parcel.writeInt(id)
        parcel.writeInt(playCount)
        parcel.writeInt(playCountTotal)
        parcel.writeLong(playTime)
        parcel.writeString(rotate)
        parcel.writeString(shareId)
        parcel.writeInt(shareCount)
        parcel.writeInt(shareCountFriend)
        parcel.writeString(shareImgPath)
        parcel.writeInt(status)
        parcel.writeString(thumbnailImagePath)
        parcel.writeString(title)
        parcel.writeInt(totalTime)
        parcel.writeString(transcodeDoneDateTime)
        parcel.writeInt(transcodeStatus)
        parcel.writeInt(auditStatus)
        parcel.writeString(auditReason)
        parcel.writeInt(uid)
        parcel.writeInt(if (firstPicture) 1 else 0)
        if (user != null) {
            parcel.writeInt(1)
            user?.writeToParcel(parcel, 0)
        } else {
            parcel.writeInt(0)
        }
        parcel.writeString(videoPath)
        parcel.writeInt(width)
        parcel.writeInt(commentCount)
        if (produceProjectDataV2 != null) {
            parcel.writeInt(1)
            produceProjectDataV2?.writeToParcel(parcel, 0)
        } else {
            parcel.writeInt(0)
        }
        parcel.writeString(videoCoverSnapshotPath)
        parcel.writeInt(playingPosition)
        parcel.writeLong(lastTimestamp)
        parcel.writeLong(listVisibleStartTime)
        // Size first, then each element recursively, so the reader can rebuild the list with
        // repeat(size); an empty list writes just 0.
        parcel.writeInt(recommendVideos.size)
        recommendVideos.forEach {
            it.writeToParcel(parcel, 0)
        }
        // writeParcelable records the class name with the data and handles null itself, so extData
        // needs no presence marker. The reader must supply a class loader that can find ExtData.
        parcel.writeParcelable(extData, flags)
        // Booleans go out as 1 or 0 and come back through readInt() != 0, so any nonzero int would
        // read as true.
        parcel.writeInt(if (hasReportRealPlay) 1 else 0)
        parcel.writeInt(if (hasReportSemiRealPlay) 1 else 0)
        parcel.writeInt(if (hasReportView) 1 else 0)
        parcel.writeInt(if (hasPlayed) 1 else 0)
        parcel.writeInt(if (hasRetryPlayPath) 1 else 0)
        parcel.writeInt(if (hasStaggeredView) 1 else 0)
        parcel.writeInt(if (isLastCachedVideo) 1 else 0)
        parcel.writeInt(if (ignoreRecommendVideos) 1 else 0)
        if (topicInfo != null) {
            parcel.writeInt(1)
            topicInfo?.writeToParcel(parcel, 0)
        } else {
            parcel.writeInt(0)
        }
        parcel.writeInt(headVideoId)
        parcel.writeString(localCoverPath)
        parcel.writeInt(viewStatus)
        parcel.writeString(measureType)
        parcel.writeString(measureId)
        parcel.writeString(abInfoData)
        parcel.writeInt(categoryId)
        parcel.writeString(categoryName)
        parcel.writeString(categoryEmj)
        parcel.writeString(belongPageSource)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<VideoBean> = object : Parcelable.Creator<VideoBean> {
            // Reads values positionally into the primary constructor, so the argument order here
            // is the contract with writeToParcel. Non-null String properties fall back to "" when
            // readString returns null, while nullable ones keep null. Body properties are not read
            // and keep their initial values.
            override fun createFromParcel(parcel: Parcel): VideoBean {
                return VideoBean(
                        parcel.readInt(),
                        parcel.readInt(),
                        parcel.readString() ?: "",
                        parcel.readInt(),
                        if (parcel.readInt() == 0) {
                            null
                        } else {
                            CoverImageBean.CREATOR.createFromParcel(parcel)
                        },
                        parcel.readInt() != 0,
                        parcel.readInt(),
                        parcel.readString(),
                        parcel.readString(),
                        parcel.readLong(),
                        parcel.readString(),
                        parcel.readLong(),
                        parcel.readString() ?: "",
                        parcel.readInt(),
                        parcel.readInt(),
                        parcel.readInt(),
                        parcel.readInt(),
                        parcel.readLong(),
                        parcel.readString(),
                        parcel.readString(),
                        parcel.readInt(),
                        parcel.readInt(),
                        parcel.readString(),
                        parcel.readInt(),
                        parcel.readString(),
                        parcel.readString(),
                        parcel.readInt(),
                        parcel.readString(),
                        parcel.readInt(),
                        parcel.readInt(),
                        parcel.readString() ?: "",
                        parcel.readInt(),
                        parcel.readInt() != 0,
                        if (parcel.readInt() == 0) {
                            null
                        } else {
                            VideoCreatorBean.CREATOR.createFromParcel(parcel)
                        },
                        parcel.readString(),
                        parcel.readInt(),
                        parcel.readInt(),
                        if (parcel.readInt() == 0) {
                            null
                        } else {
                            ProduceProjectData.CREATOR.createFromParcel(parcel)
                        },
                        parcel.readString() ?: "",
                        parcel.readInt(),
                        parcel.readLong(),
                        parcel.readLong(),
                        mutableListOf<VideoBean>().apply {
                            // The count written by writeToParcel must be read before the elements.
                            // Each element is decoded with this same CREATOR, so the nesting depth
                            // follows whatever was written.
                            val size = parcel.readInt()
                            repeat(size) {
                                add(VideoBean.CREATOR.createFromParcel(parcel))
                            }
                        },
                        parcel.readParcelable(VideoBean::class.java.classLoader),
                        parcel.readInt() != 0,
                        parcel.readInt() != 0,
                        parcel.readInt() != 0,
                        parcel.readInt() != 0,
                        parcel.readInt() != 0,
                        parcel.readInt() != 0,
                        parcel.readInt() != 0,
                        parcel.readInt() != 0,
                        if (parcel.readInt() == 0) {
                            null
                        } else {
                            TopicInfo.CREATOR.createFromParcel(parcel)
                        },
                        parcel.readInt(),
                        parcel.readString() ?: "",
                        parcel.readInt(),
                        parcel.readString() ?: "",
                        parcel.readString() ?: "",
                        parcel.readString() ?: "",
                        parcel.readInt(),
                        parcel.readString() ?: "",
                        parcel.readString() ?: "",
                        parcel.readString() ?: ""
                )
            }

            // Returns an array of nulls for the framework to fill; a size of 0 gives an empty
            // array.
            override fun newArray(size: Int): Array<VideoBean?> {
                return arrayOfNulls(size)
            }
        }
    }
}
