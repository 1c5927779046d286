/*
 * Avatar URL, nickname and uid, all nullable; defaults are empty strings and -1.
 */
package com.cytelix.piaoquanvideoplus.bean.message

data class BizActionUserData(
    val avatarUrl: String? = "",
    val nickName: String? = "",
    val uid: Int? = -1
)
