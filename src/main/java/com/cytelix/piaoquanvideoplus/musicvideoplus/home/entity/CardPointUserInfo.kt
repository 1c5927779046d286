/*
 * Plain user record; every field defaults to empty or zero, and videoCount stays mutable.
 */
package com.cytelix.piaoquanvideoplus.musicvideoplus.home.entity

data class CardPointUserInfo(
    val avatarUrl: String = "",
    val nickName: String = "",
    val uid: Int = 0,
    var videoCount:Int = 0
)
