/*
 * Bundles two counts with video and favorite lists, and only favoriteList can be reassigned.
 */
package com.cytelix.piaoquanvideoplus.bean

data class MinePageVideoAndFavoriteData (
    val videos: Int,
    val favoriteCount: Int,
    val videoList: List<VideoBean>,
    var favoriteList: List<VideoBean>
)
