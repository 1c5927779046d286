package com.cytelix.piaoquanvideoplus.videocreate.service

import org.greenrobot.eventbus.EventBus

fun sendDraftHandleMessage(message: DispatchDraftHandleMessage?) {
    // A plain post, not sticky: if DraftHandleService is not registered yet, the message is not
    // kept.
    EventBus.getDefault().post(message)
}

fun sendUploadEvent(uploadEvent: UploadEvent) {
    EventBus.getDefault().post(uploadEvent)
}
