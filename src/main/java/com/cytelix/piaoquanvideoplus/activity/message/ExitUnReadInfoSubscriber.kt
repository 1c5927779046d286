/*
 * Ignores the response body. Once the request completes, it posts a RequestUnReadInfo event on the
 * default EventBus to notify its subscribers.
 */
package com.cytelix.piaoquanvideoplus.activity.message

import com.cytelix.module.http.http.BaseResponseSubscriber
import com.cytelix.piaoquanvideoplus.service.RequestUnReadInfo

import org.greenrobot.eventbus.EventBus

class ExitUnReadInfoSubscriber : BaseResponseSubscriber<String>() {
    override fun responseOnNext(t: String) {

    }

    override fun requestComplete() {
        super.requestComplete()
        EventBus.getDefault().post(RequestUnReadInfo())
    }
}
