/*
 * Holds one share record as an immutable data object with counts, statuses, media paths,
 * timestamps and nested objects for charge details, cover image, share images, tail settings and
 * user. It implements MultiItemEntity from the BaseRecyclerViewAdapterHelper library, so a
 * multi-type list adapter can choose a layout from itemType, which is the same value for every
 * instance.
 */
package com.cytelix.piaoquanvideoplus.bean

import com.chad.library.adapter.base.entity.MultiItemEntity

/**
 * Every constructor property is read-only and declared non-null. Because itemType is set in the
 * class body, data-class equals, hashCode, toString, copy and component functions ignore it.
 * Barrage elements are typed Any and need casting before use.
 */
data class ShareRecordBean(
    val appRecommendStatus: Int,
    val auditStatus: Int,
    val barrage: List<Any>,
    val barrageCount: Int,
    val barrageSwitch: Int,
    val chargeDetail: ChargeDetail,
    val commentCount: Int,
    val coverImg: CoverImg,
    val encryption: Int,
    val favorited: Boolean,
    val favoriteds: Int,
    val fileExtensions: String,
    val firstPicture: Boolean,
    val friendPlayCount: Int,
    val gmtCreate: Long,
    val gmtCreateDescr: String,
    val gmtCreateTimestamp: Long,
    val h5ShareImgPath: String,
    val h5ShareImgPathMap: H5ShareImgPathMap,
    val hasShareSpaceData: Boolean,
    val hasTailVideo: Int,
    val height: Int,
    val id: Int,
    val isRecommendShare: Int,
    val lastTimestamp: Long,
    val measure: Int,
    val measureType: Int,
    val playBeforeDay: Int,
    val playCount: Int,
    val playCountFormatStr: String,
    val playCountTotal: Int,
    val processShareTailLab: ProcessShareTailLab,
    val recommendSource: Int,
    val recommendStatus: Int,
    val rotate: String,
    val sampleTotalTime: Int,
    val sampleTranscodeStatus: Int,
    val sendBeforeDay: Int,
    val sensitiveMsg: String,
    val sensitiveStatus: Int,
    val shareCount: Int,
    val shareCountFriend: Int,
    val shareId: String,
    val shareImgPath: String,
    val shareLinkType: Int,
    val showHotRecommend: Boolean,
    val size: Int,
    val status: Int,
    val tabShareImgPath: String,
    val tailType: Int,
    val title: String,
    val totalTime: Int,
    val transcodeStatus: Int,
    val uid: Int,
    val user: User,
    val videoCollectionId: Int,
    val videoCoverSnapshotPath: String,
    val videoPath: String,
    val videoReportMeta: String,
    val width: Int
) : MultiItemEntity {
    // View type of share record items in the list adapter
    override val itemType: Int = 1102
}
