package com.cytelix.piaoquanvideoplus.service

import com.cytelix.module.http.http.BaseResponseSubscriber
import com.cytelix.module.http.http.ResponseDataWrapper
import com.cytelix.piaoquanvideoplus.api.MessageService
import com.cytelix.piaoquanvideoplus.util.isLogin
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import rx.Observable

/**
 * Fetches the unread counts of the signed-in user and posts them (UnReadInfo) on the EventBus,
 * on each RequestUnReadInfo while registered and on each run of the message services.
 */
internal object UnReadInfoRequester {

    fun register() {
        if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this)
    }

    fun unregister() {
        if (EventBus.getDefault().isRegistered(this)) EventBus.getDefault().unregister(this)
    }

    @Subscribe
    fun onRequestUnReadInfo(event: RequestUnReadInfo) {
        request()
    }

    fun request() {
        if (!isLogin()) return
        postResult(MessageService.getInstance().getUnReadInfo())
    }

    private fun <T> postResult(source: Observable<ResponseDataWrapper<T>>) {
        source.subscribe(object : BaseResponseSubscriber<T>() {
            override fun responseOnNext(result: T) {
                EventBus.getDefault().post(result)
            }
        })
    }
}
