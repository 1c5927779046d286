/*
 * Carries one draft operation to DraftHandleService over EventBus: the operation type (UPLOAD by
 * default), the parts in a thread-safe list, and extra draft data whose draftId selects the queue.
 */
package com.cytelix.piaoquanvideoplus.videocreate.service

import com.cytelix.piaoquanvideoplus.videocreate.CreatePart
import com.cytelix.piaoquanvideoplus.videocreate.draft.ExDraftData
import com.cytelix.piaoquanvideoplus.videocreate.service.DraftHandleService.HandleType

import java.util.concurrent.CopyOnWriteArrayList

data class DispatchDraftHandleMessage(
    var type: HandleType = HandleType.UPLOAD,//消息类型
    var createParts: CopyOnWriteArrayList<CreatePart> = CopyOnWriteArrayList<CreatePart>(),
    var ex: ExDraftData? = ExDraftData(),//一些附加草稿信息
)
