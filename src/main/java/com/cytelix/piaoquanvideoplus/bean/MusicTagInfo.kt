/*
 * Describes one music tag that can serve both as an adapter list item, through MultiItemEntity,
 * and as a Parcelable. Its five fields are written and read back in the same order: int, string,
 * string, int, string.
 */
package com.cytelix.piaoquanvideoplus.bean

import android.os.Parcel
import android.os.Parcelable
import com.chad.library.adapter.base.entity.MultiItemEntity

data class MusicTagInfo(   //  tag标签
    val parentTagId: Int,   // 父标签id
    val tagColor: String,   //  tag标签颜色
    val tagEmoji: String,   //  tag标签Emoji
    val tagId: Int,         //  标签Id
    val tagName: String     // 标签名称
) : MultiItemEntity, Parcelable {
    /**
     * itemType is not parceled, so an unparcelled tag has an itemType of 0.
     */
    override var itemType: Int = 0

    override fun describeContents(): Int {

        return 0
    }

    /**
     * The flags argument p1 is ignored. Creator.createFromParcel must follow this exact write
     * order.
     */
    override fun writeToParcel(p0: Parcel, p1: Int) {
        p0.run {
            writeInt(parentTagId)
            writeString(tagColor)
            writeString(tagEmoji)
            writeInt(tagId)
            writeString(tagName)
        }
    }

    companion object{
        @JvmField
        val CREATOR = MusicTagInfo.Creator()
    }

    class Creator : Parcelable.Creator<MusicTagInfo>{
        override fun createFromParcel( p0: Parcel): MusicTagInfo {
            return p0.run {
                // These reads follow the constructor's parameter order, which matches the write
                // order.
                MusicTagInfo(
                    readInt(),
                    readString(),
                    readString(),
                    readInt(),
                    readString()
                )
            }
        }

        override fun newArray(p0: Int): Array<MusicTagInfo?> {
            return arrayOfNulls(p0)
        }

    }

}
