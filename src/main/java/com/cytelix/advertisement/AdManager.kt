/*
 * Starts the TTAdSdk and GDTADManager ad SDKs and keeps the install channel and their app ids in a
 * process-wide singleton that other code can read.
 */
package com.cytelix.advertisement

import android.content.Context
import android.util.Log
import com.bytedance.sdk.openadsdk.TTAdConfig
import com.bytedance.sdk.openadsdk.TTAdSdk
import com.cytelix.advertisement.ConfigConstant.TAG
import com.qq.e.comm.managers.GDTADManager

object AdManager {

    var csjAppId = ""
    var ylhAppId = ""
    var appChannel = ""

    fun init(context: Context, channel: String, csjAppId: String, ylhAppId: String) {
        appChannel = channel
        // An empty id skips that SDK entirely and leaves its stored id unchanged, so each SDK can
        // be enabled on its own.
        if (csjAppId.isNotEmpty()) {
            this.csjAppId = csjAppId
            val ttAdConfig = TTAdConfig.Builder()
                .appId(csjAppId)
                .useTextureView(true)
                .appName("示例应用")
                .titleBarTheme(1)
                .allowShowNotify(false)
                .debug(true)
                .directDownloadNetworkType(4)
                .supportMultiProcess(false)
                .build()
            // TTAdSdk.init reports back through the callback, so the start time is captured here
            // to log how long initialization took.
            val startTime = System.currentTimeMillis()
            TTAdSdk.init(
                context, ttAdConfig,
                object : TTAdSdk.InitCallback {
                    override fun success() {
                        val costTime = System.currentTimeMillis() - startTime
                        Log.e(TAG, "init success , cost = $costTime")
                    }

                    // A failure is only logged, and csjAppId stays set even though the SDK did not
                    // start.
                    override fun fail(i: Int, s: String) {
                        Log.e(TAG, "init fail , i = $i, s = $s")
                    }
                }
            )
        }

        if (ylhAppId.isNotEmpty()) {
            this.ylhAppId = ylhAppId
            GDTADManager.getInstance().initWith(
                context,
                ylhAppId
            )
        }
    }

}
