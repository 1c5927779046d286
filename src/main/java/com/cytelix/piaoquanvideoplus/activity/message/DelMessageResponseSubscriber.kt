/*
 * Handles the server reply to a message delete request by logging it under the owning activity's
 * TAG. The list item has already been removed before this request is sent, so nothing here changes
 * the UI.
 */
package com.cytelix.piaoquanvideoplus.activity.message

import com.cytelix.core.utils.LogUtils
import com.cytelix.module.http.http.BaseResponseSubscriber
import com.cytelix.piaoquanvideoplus.bean.message.NormalMessage

import java.util.ArrayList

class DelMessageResponseSubscriber
/**
 * @param mLisener 发起删除的选择监听
 */
internal constructor(private val mLisener: DelMessageSelectListener) : BaseResponseSubscriber<ArrayList<NormalMessage>>() {

    override fun responseOnNext(t: ArrayList<NormalMessage>) {
        LogUtils.d(mLisener.activity.TAG, t.toString())
    }

    override fun responseOnErrorCode(result: Int, message: String?) {
        super.responseOnErrorCode(result, message)
        // Errors with a null message are not logged. The log line includes the activity's current
        // message tab type.
        if (message != null)
            LogUtils.d(mLisener.activity.TAG, "messageType:" + mLisener.activity.mMessageTabType + " responseOnErrorCode:" + result + " message:" + message)
    }

    override fun requestComplete() {
        super.requestComplete()
    }
}
