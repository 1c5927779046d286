/*
 * Holds a count alongside the list of videos for a video search.
 */
package com.cytelix.piaoquanvideoplus.activity.search

import com.cytelix.piaoquanvideoplus.bean.VideoBean

data class SearchVideoResultBean(
    var count: Int,
    var videos: List<VideoBean>
)
