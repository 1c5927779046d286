/*
 * Response pairing an app name with its list of video categories.
 */
package com.cytelix.piaoquanvideoplus.bean

data class CategoryResponseBean(
    val appName: String,
    val cateGoryList: List<VideoCategoryBean>
)
