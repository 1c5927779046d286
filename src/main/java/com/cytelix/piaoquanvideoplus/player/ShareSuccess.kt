package com.cytelix.piaoquanvideoplus.player

/**
 * 分享发出前记下的成功事件（VideoShareWechatEvent / VideoShareMomentsEvent），微信回答分享后由 WXEntryActivity 取出发送
 */
var shareSuccessEvent: Any? = null
    private set

fun setShareSuccessEvent(event: Any?) {
    shareSuccessEvent = event
}
