package com.cytelix.piaoquanvideoplus.activity.user

/**
 * 昵称最大长度
 */
const val MAX_NICK_LENGTH = 20
