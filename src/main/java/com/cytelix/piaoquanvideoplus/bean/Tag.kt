/*
 * Carries a tag's ids, name, color and emoji as a Parcelable model entity.
 */
package com.cytelix.piaoquanvideoplus.bean

import android.os.Parcelable
import com.cytelix.piaoquanvideoplus.videocreate.mvp.base.IBaseModelEntity
import kotlinx.android.parcel.Parcelize

@Parcelize
data class Tag(
        val parentTagId: Int,
        val tagColor: String? = "",
        val tagEmoji: String? = "",
        val tagId: Int,
        val tagName: String? = ""
) : IBaseModelEntity(), Parcelable {
    /**
     * Starts at 0; declared in the body, so Parcelize does not write it to the parcel.
     */
    override var itemType: Int = 0
}
