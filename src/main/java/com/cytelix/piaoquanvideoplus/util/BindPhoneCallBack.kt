package com.cytelix.piaoquanvideoplus.util

/**
 * 绑定手机的回调，默认为空
 */
var bindPhoneCallBack: () -> Unit = {}
