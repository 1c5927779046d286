package com.cytelix.piaoquanvideoplus.util

/**
 * 登录的回调，默认为空
 */
var loginCallback: () -> Unit = {}
