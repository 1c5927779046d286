/*
 * Posts draft messages and upload events on the default EventBus as ordinary, non-sticky events.
 */
package com.cytelix.piaoquanvideoplus.videocreate.service

import org.greenrobot.eventbus.EventBus

fun sendDraftHandleMessage(message: DispatchDraftHandleMessage?) {
    EventBus.getDefault().post(message)
}

fun sendUploadEvent(uploadEvent: UploadEvent) {
    EventBus.getDefault().post(uploadEvent)
}
