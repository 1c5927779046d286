/*
 * One message record; as a MultiItemEntity its itemType is its msgType, so the multi-type list
 * adapter picks a layout by message type.
 */
package com.cytelix.piaoquanvideoplus.bean.message

import com.chad.library.adapter.base.entity.MultiItemEntity
import com.cytelix.piaoquanvideoplus.util.ExposureBean

data class NormalMessage(
    val bizActionUid: Int,
    val bizActionUserData: BizActionUserData? = BizActionUserData(),
    val bizExtData: String,
    val createTimeDesc: String,
    val createTimestamp: String,
    val id: Int,
    val msgSubType: Int,
    val msgType: Int,
    var readStatus: Int,
    val relVideoData: RelVideoData?,
    val relVideoId: Int,
    val targetUid: Int
) : ExposureBean(), MultiItemEntity {
    /**
     * Replaces the generated toString, printing only the constructor properties and quoting only
     * the two description strings.
     */
    override fun toString(): String {
        return "NormalMessage(bizActionUid=$bizActionUid, bizActionUserData=$bizActionUserData, bizExtData='$bizExtData', createTimeDesc='$createTimeDesc', createTimestamp=$createTimestamp, id=$id, msgSubType=$msgSubType, msgType=$msgType, readStatus=$readStatus, relVideoData=$relVideoData, relVideoId=$relVideoId, targetUid=$targetUid)"
    }

    /**
     * Read anew on each access, so messages with equal msgType share one view type.
     */
    override val itemType: Int get() {
        return msgType
    }
}
