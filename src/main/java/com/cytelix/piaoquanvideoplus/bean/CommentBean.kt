/*
 * Models one top-level comment with its list of second-level replies, and acts as a multi-type
 * adapter item. It implements Parcelable by hand: writeToParcel writes the constructor fields in
 * declaration order, with the reply list as a count followed by each reply, and Creator reads them
 * back in that same order, so the two must always change together. The companion also removes
 * incoming comments whose id already appears in a shown list.
 */
package com.cytelix.piaoquanvideoplus.bean

import android.os.Parcel
import android.os.Parcelable
import android.util.Log
import com.chad.library.adapter.base.entity.MultiItemEntity

data class CommentBean(
    var avatarUrl: String = "",
    var commentType: Int = 0,
    var content: String = "",
    var god: Int = 0,
    var id: String = "",
    var nickName: String = "",
    var praise: Int = 0,
    var praiseNumber: Int = 0,
    var secondNumber: Int = 0,
    var secondVOs: MutableList<SecondCommentBean> = mutableListOf(),
    var sendTimeDescr: String = "刚刚",
    var stamp: Int = 0,
    var stampNumber: Int = 0,
    var uid: Int = 0,
    var videoId: Int = 0,
    var visibleCount: Int = 1,
    var secondCommentPageNum: Int = 1,
    var expandStatus: Int = 0,
) : Parcelable, MultiItemEntity {

    /**
     * 获取trim之后的评论
     */
    /** 二级评论是否全部展开（评论窗口的展开/收起） */
    var isActionContainerSelected: Boolean = false

    /**
     * Only trailing whitespace is stripped: " hi \n" becomes " hi".
     */
    val trimContent: String
        get() = content.trimEnd()

    /**
     * Always 1, so every CommentBean uses the same adapter view type.
     */
    override val itemType: Int get() {
        return 1
    }

    class Creator : Parcelable.Creator<CommentBean> {
        override fun createFromParcel(parcel: Parcel): CommentBean {
            // The reads must match writeToParcel's order exactly; each string read uses !!, so a
            // null string in the parcel throws.
            return CommentBean(
                parcel.readString()!!,
                parcel.readInt(),
                parcel.readString()!!,
                parcel.readInt(),
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readInt(),
                parcel.readInt(),
                parcel.readInt(),
                parcel.readInt().let { size ->
                    val list = ArrayList<SecondCommentBean>(size)
                    // Reads as many replies as the count says, through SecondCommentBean's static
                    // CREATOR fetched by reflection; a count of 0 gives an empty list.
                    repeat(size) {
                        list.add((SecondCommentBean::class.java.getField("CREATOR").get(null) as Parcelable.Creator<SecondCommentBean>).createFromParcel(parcel))
                    }
                    list
                },
                parcel.readString()!!,
                parcel.readInt(),
                parcel.readInt(),
                parcel.readInt(),
                parcel.readInt(),
                parcel.readInt(),
                parcel.readInt(),
                parcel.readInt()
            )
        }

        override fun newArray(size: Int): Array<CommentBean?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<CommentBean> = Creator()

        /**
         * 移除重复的一级评论列表
         */
        fun filterDuplicateComments(
            exist: List<CommentBean>,
            comments: MutableList<CommentBean>?
        ): MutableList<CommentBean> {
            // For null or empty input, a new empty list is returned rather than the argument.
            if (comments.isNullOrEmpty()) {
                return mutableListOf()
            }
            // Removal goes through the iterator, so the caller's list is changed in place and
            // returned. Only ids already in exist are checked, so duplicates within comments
            // itself stay. Example: exist ids [a, b] and comments [b, c] leave comments as [c].
            val iterator = comments.iterator()
            while (iterator.hasNext()) {
                val comment = iterator.next()
                val pos = exist.indexOfFirst { fi ->
                    fi.id == comment.id
                }
                if (pos != -1) {
                    Log.e("comment", "找到重复的一级评论 ${comment.content}")
                    iterator.remove()
                }
            }
            return comments
        }
    }

    /**
     * isActionContainerSelected is not written, so a copy read back from a parcel has it false.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(avatarUrl)
        parcel.writeInt(commentType)
        parcel.writeString(content)
        parcel.writeInt(god)
        parcel.writeString(id)
        parcel.writeString(nickName)
        parcel.writeInt(praise)
        parcel.writeInt(praiseNumber)
        parcel.writeInt(secondNumber)
        // The count goes first so that Creator knows how many replies to read.
        parcel.writeInt(secondVOs.size)
        secondVOs.forEach {
            it.writeToParcel(parcel, 0)
        }
        parcel.writeString(sendTimeDescr)
        parcel.writeInt(stamp)
        parcel.writeInt(stampNumber)
        parcel.writeInt(uid)
        parcel.writeInt(videoId)
        parcel.writeInt(visibleCount)
        parcel.writeInt(secondCommentPageNum)
        parcel.writeInt(expandStatus)
    }

    override fun describeContents(): Int {
        return 0
    }
}
