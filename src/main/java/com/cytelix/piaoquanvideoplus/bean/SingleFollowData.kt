/*
 * Pairs a followed-feed video list with the count of updated follows.
 */
package com.cytelix.piaoquanvideoplus.bean

data class SingleFollowData(
        //视频列表
        var videoVOList: List<VideoBean>? = arrayListOf(),
        //关注更新数目
        var updatedCount: Int = 0
)
