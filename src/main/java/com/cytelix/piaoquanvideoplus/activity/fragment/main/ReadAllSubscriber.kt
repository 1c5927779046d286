/*
 * Receives the read-all result count. A positive count opens the read-all popup, otherwise a toast
 * says there is nothing to clear, and completion posts a RequestUnReadInfo event.
 */
package com.cytelix.piaoquanvideoplus.activity.fragment.main

import com.cytelix.module.http.http.BaseResponseSubscriber
import com.cytelix.piaoquanvideoplus.service.RequestUnReadInfo
import com.cytelix.piaoquanvideoplus.util.ToastUtil
import com.cytelix.piaoquanvideoplus.view.popwindow.MsgRealAllWindow

import org.greenrobot.eventbus.EventBus

class ReadAllSubscriber internal constructor(private val listener: ReadAllClickListener) : BaseResponseSubscriber<Int>() {

    override fun responseOnNext(count: Int) {
        if (count > 0) {
            // Skipped when the fragment has no context, for example after it is detached.
            listener.fragment.context?.let {
                MsgRealAllWindow.show(it)
            }
        } else {
            ToastUtil.showToast("没有可清除的分享动态")
        }
    }

    override fun requestComplete() {
        // The event is posted after the base completion handling has run.
        super.requestComplete()
        EventBus.getDefault().post(RequestUnReadInfo())
    }
}
