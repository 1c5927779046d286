/*
 * Starts the app's performance monitor with the application context; only the BlockCanary type is
 * handled, and any other type value starts nothing.
 */
package com.cytelix.piaoquanvideoplus.apm

import android.content.Context
import com.github.moduth.blockcanary.BlockCanary

object APMManager {

    private var TAG = "APMManager"
    private var mContext: Context? = null

    fun initApm(applicationContext: Context,apmType: Int = APM_TYPE) {
        mContext = applicationContext
        when (apmType) {
            BLOCK_CANARY -> {
                val appBlockCanaryContext = AppBlockCanaryContext()
                BlockCanary.install(applicationContext, appBlockCanaryContext).start()
            }
        }
    }

}
