/*
 * List row for one user result: the user's info plus an optional list of video covers.
 */
package com.cytelix.piaoquanvideoplus.activity.search

import com.chad.library.adapter.base.entity.MultiItemEntity
import com.cytelix.piaoquanvideoplus.bean.WxUserInfoSimpleVO

data class SearchUserBean constructor(
    var wxUserInfoSimpleVO: WxUserInfoSimpleVO,
    var videoCoverVOs: List<VideoCoversVo>? = mutableListOf()
) : MultiItemEntity {
    override val itemType: Int get() = 1
}
