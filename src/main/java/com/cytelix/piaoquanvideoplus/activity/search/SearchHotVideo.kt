/*
 * Wraps one video as a list row, along with the search words and word type attached to it.
 */
package com.cytelix.piaoquanvideoplus.activity.search

import com.chad.library.adapter.base.entity.MultiItemEntity
import com.cytelix.piaoquanvideoplus.bean.VideoBean

data class SearchHotVideo constructor(
    val actuallySearchWord: String,
    val appType: Int,
    val searchWord: String,
    val videoEntity: VideoBean,
    val wordType: Int
) : MultiItemEntity {
    /**
     * Type code 7 is fixed for every instance, whatever the field values are.
     */
    override val itemType: Int get() = 7
}
