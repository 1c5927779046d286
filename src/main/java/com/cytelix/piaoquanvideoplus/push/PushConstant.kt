package com.cytelix.piaoquanvideoplus.push

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.cytelix.core.utils.LogUtils
import com.cytelix.module.common.PrefUtils
import com.cytelix.module.http.http.BaseResponseSubscriber
import com.cytelix.piaoquanvideoplus.App
import com.cytelix.piaoquanvideoplus.api.UserService
import com.cytelix.piaoquanvideoplus.common.rxManager
import com.cytelix.piaoquanvideoplus.push.oppo.PushCallBackAdapter
import com.heytap.mcssdk.PushManager
import com.huawei.hms.aaid.HmsInstanceId
import com.vivo.push.PushClient
import kotlin.concurrent.thread

const val PUSH_TAG = "pushTag"

/** Huawei's app id for HMS push; not in the code, so empty. */
const val HUAWEI_PUSH_APP_ID = ""

fun pushLog(msg: String) {
    LogUtils.d(PUSH_TAG, msg)
}

/**
 * Keeps the vendor's token (type: HW_TYPE, OP_TYPE, VIVO_TYPE) and sends it to the push center.
 */
fun savePushToken(type: String, token: String) {
    PrefUtils.putString(App.get(), "PUSH_TOKEN_$type", token)
    rxManager.add(UserService.instance.deviceInfo(type, token, token)
            .subscribe(object : BaseResponseSubscriber<String>() {
                override fun responseOnNext(t: String) {
                    pushLog("push token sent $type")
                }
            }))
}

/** HMS answers the token off the main thread; it is saved like the other vendors'. */
fun getHuaweiPushToken(context: Context) {
    thread {
        val token = HmsInstanceId.getInstance(context).getToken(HUAWEI_PUSH_APP_ID, "HCM")
        pushLog("huawei token = $token")
        if (!token.isNullOrEmpty()) {
            Handler(Looper.getMainLooper()).post { savePushToken("HW_TYPE", token) }
        }
    }
}

    /** Starts each vendor's registration; the tokens come back to savePushToken. */
fun registerPush(context: Context) {
    if (PushManager.isSupportPush(context)) {
        PushManager.getInstance().register(context, "", "", PushCallBackAdapter())
    }
    val vivo = PushClient.getInstance(context)
    vivo.initialize()
    vivo.turnOnPush { state ->
        pushLog("vivo turnOnPush state=$state")
        if (state == 0) vivo.regId?.let { savePushToken("VIVO_TYPE", it) }
    }
    getHuaweiPushToken(context)
}
