/*
 * Groups the link, description, image path and title used for sharing.
 */
package com.cytelix.piaoquanvideoplus.bean

data class ActivityShareInfo(
    val h5ShareUrl: String,
    val shareDesc: String,
    val shareImagePath: String,
    val shareTitle: String
)
