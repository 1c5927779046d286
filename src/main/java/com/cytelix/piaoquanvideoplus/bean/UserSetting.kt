/*
 * Immutable user settings keyed by uid, where the follow flag is an Int and the share-list flag a
 * String.
 */
package com.cytelix.piaoquanvideoplus.bean

data class UserSetting(
    val isOpenFollow: Int,
    val isOpenShareList: String,
    val uid: Int
)
