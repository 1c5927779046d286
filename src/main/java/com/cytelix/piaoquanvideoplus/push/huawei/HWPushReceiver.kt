/*
 * Receives Huawei push broadcasts: the base receiver processes the intent first, then the event is
 * logged and passed to PushManager.onPush, but only when a context is present.
 */
package com.cytelix.piaoquanvideoplus.push.huawei

import android.content.Context
import android.content.Intent

import com.huawei.hms.support.api.push.PushMsgReceiver
import com.cytelix.core.utils.LogUtils
import com.cytelix.piaoquanvideoplus.push.PushManager

class HWPushReceiver : PushMsgReceiver() {

    override fun onReceive(context: Context?, intent: Intent?) {
        super.onReceive(context, intent)
        LogUtils.d("pushTag","huawei push")
        if (context != null) PushManager.onPush(context, intent)
    }
}
