package com.cytelix.piaoquanvideoplus.videocreate.draft.core.imp

import com.cytelix.core.utils.LogUtils
import com.cytelix.piaoquanvideoplus.videocreate.draft.core.IObservable
import com.cytelix.piaoquanvideoplus.videocreate.draft.core.IObserver
import com.cytelix.piaoquanvideoplus.videocreate.service.DispatchDraftHandleMessage
import com.cytelix.piaoquanvideoplus.videocreate.draft.core.sendDraftToService

/**
 * 草稿续操作观察者
 */
class DraftChangeObserverImp : IObserver<DispatchDraftHandleMessage> {
    private val TAG: String = javaClass.simpleName

    override fun update(o: IObservable<DispatchDraftHandleMessage>, arg: DispatchDraftHandleMessage?) {
        LogUtils.d(TAG, "被观察 obj:$o update:${arg}")
        // Sent sticky, so a DraftHandleService still starting gets it. The observable o is used
        // only for logging.
        sendDraftToService(arg!!)
    }
}
