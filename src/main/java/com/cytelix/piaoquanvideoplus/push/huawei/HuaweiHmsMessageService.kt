/*
 * Wraps the HMS message service so that each lifecycle callback is logged through pushLog and
 * otherwise handled by the base service. Its one extra job is token handling: a non-empty token
 * from onNewToken is saved with savePushToken under "HW_TYPE". The message, send-error and delete
 * callbacks only log before deferring to the superclass.
 */
package com.cytelix.piaoquanvideoplus.push.huawei

import android.content.Intent
import android.os.IBinder
import android.text.TextUtils

import com.huawei.hms.push.HmsMessageService
import com.huawei.hms.push.RemoteMessage
import com.cytelix.piaoquanvideoplus.push.pushLog
import com.cytelix.piaoquanvideoplus.push.savePushToken

class HuaweiHmsMessageService : HmsMessageService() {

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        pushLog("onStartCommand")
        return super.onStartCommand(intent, flags, startId)
    }

    override fun onMessageReceived(message: RemoteMessage) {
        pushLog("onMessageReceived $message")
        super.onMessageReceived(message)
    }

    override fun onBind(intent: Intent?): IBinder? {
        pushLog("onBind")
        return super.onBind(intent)
    }

    override fun onMessageSent(msgId: String) {
        pushLog("onMessageSent")
        super.onMessageSent(msgId)
    }

    override fun onDeletedMessages() {
        pushLog("onDeletedMessages")
        super.onDeletedMessages()
    }

    override fun onSendError(msgId: String, exception: Exception) {
        pushLog("onSendError")
        super.onSendError(msgId, exception)
    }

    override fun onNewToken(token: String) {
        super.onNewToken(token)
        // An empty token is skipped, so no blank value is logged or saved. A null cannot arrive
        // here because the parameter is a non-null String.
        if (!TextUtils.isEmpty(token)) {
            pushLog("huawei token from service= $token")
            savePushToken("HW_TYPE", token)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
    }

}
