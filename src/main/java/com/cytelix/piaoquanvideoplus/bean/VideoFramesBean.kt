/*
 * Pairs a list of cover image strings with a MediaInfoBean for one video.
 */
package com.cytelix.piaoquanvideoplus.bean

data class VideoFramesBean(
        val videoCoverImages: MutableList<String>,
        val mediaInfoBean: MediaInfoBean
)
