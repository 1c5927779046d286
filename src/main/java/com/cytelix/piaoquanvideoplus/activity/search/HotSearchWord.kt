/*
 * A hot search word with its rank, linked video id and cover path, which reports item type 2 to
 * multi-item adapters.
 */
package com.cytelix.piaoquanvideoplus.activity.search

import com.chad.library.adapter.base.entity.MultiItemEntity

data class HotSearchWord(
        val searchWord: String,
        val actuallySearchWord: String,
        var rank: Int = 1,
        val hotestVideoId: Int,
        val coverImagePath: String,
        val wordType: Int) : MultiItemEntity {
    override val itemType: Int get() {
        return 2
    }
}
