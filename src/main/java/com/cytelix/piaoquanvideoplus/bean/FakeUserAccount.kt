/*
 * Immutable account record holding ids, a token, an avatar URL and a nickname.
 */
package com.cytelix.piaoquanvideoplus.bean

data class FakeUserAccount(
    val mid: String,
    val token: String,
    val uid: Int,
    val avatarUrl: String,
    val nickName: String
)
