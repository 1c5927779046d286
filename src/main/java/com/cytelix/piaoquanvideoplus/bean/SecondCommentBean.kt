/*
 * Holds one second-level reply comment as a Parcelable row whose fixed item type of 2 lets a
 * multi-type list adapter pick its layout. It also has a helper that strips incoming replies whose
 * id already appears among the existing ones.
 */
package com.cytelix.piaoquanvideoplus.bean

import android.os.Parcelable
import android.util.Log
import com.chad.library.adapter.base.entity.MultiItemEntity
import kotlinx.android.parcel.Parcelize

@Parcelize
data class SecondCommentBean(
        var avatarUrl: String = "",
        var commentType: Int = 0,
        var content: String = "",
        var id: String = "",
        var nickName: String = "",
        var repliedNickName: String = "",
        var repliedUid: Int = 0,
        var uid: Int = 0,
        var topCommentId: String = "",
        var sendTimeDescr: String = "",
        var praiseNumber: Int = 0,//点赞数
        var praise: Int = 0,//是否点赞
        var videoId: Int = 0,
        // 踩：与一级评论相同的 stamp / stampNumber
        var stamp: Int = 0,
        var stampNumber: Int = 0
) : Parcelable, MultiItemEntity {
    /**
     * Every reply reports type 2, the value a multi-type adapter uses to choose this row's layout.
     */
    override val itemType get() = 2


    companion object {
        fun filterDuplicateSecondComments(existSecondComments: List<SecondCommentBean>?, secondComments: MutableList<SecondCommentBean>?): List<SecondCommentBean> {
            // If secondComments is null or empty, a new empty list is returned; if there are no
            // existing comments, secondComments is returned as is.
            if (secondComments.isNullOrEmpty()) {
                return arrayListOf()
            }
            if (existSecondComments.isNullOrEmpty()) {
                return secondComments
            }
            // Removal goes through the iterator so the list can shrink while it is walked. The
            // caller's own list is changed and then returned. Example: existing ids a and b with
            // incoming a and c leave only c.
            secondComments.iterator().apply {
                while (hasNext()) {
                    val next = next()
                    if (existSecondComments.any { it.id == next.id }) {
                        Log.e("comment", "找到重复的二级评论 ${next.content}")
                        remove()
                    }
                }
            }
            return secondComments
        }
    }

    /**
     * Content without trailing whitespace, recomputed on each read, while content itself stays
     * unchanged.
     */
    val trimContent: String
        get() {
            return this.content.trimEnd()
        }
}
