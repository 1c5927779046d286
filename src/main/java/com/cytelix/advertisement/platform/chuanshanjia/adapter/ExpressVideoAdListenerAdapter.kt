/*
 * Implements the express video callbacks by logging each event name at error level under "AdTag",
 * without error codes or extras. Unlike the interaction adapter, this class is final, so callers
 * cannot subclass it to react to video events.
 */
package com.cytelix.advertisement.platform.chuanshanjia.adapter

import android.util.Log

import com.bytedance.sdk.openadsdk.TTNativeExpressAd

class ExpressVideoAdListenerAdapter : TTNativeExpressAd.ExpressVideoAdListener {
    override fun onVideoLoad() {
        Log.e("AdTag", "onVideoLoad")
    }

    override fun onVideoError(code: Int, extra: Int) {
        Log.e("AdTag", "onVideoError")
    }

    override fun onVideoAdStartPlay() {
        Log.e("AdTag", "onVideoAdStartPlay")
    }

    override fun onVideoAdPaused() {
        Log.e("AdTag", "onVideoAdPaused")
    }

    override fun onVideoAdContinuePlay() {
        Log.e("AdTag", "onVideoAdContinuePlay")
    }

    /**
     * Left empty, so progress ticks produce no log output.
     */
    override fun onProgressUpdate(current: Long, duration: Long) {

    }

    override fun onVideoAdComplete() {
        Log.e("AdTag", "onVideoAdComplete")
    }

    override fun onClickRetry() {
        Log.e("AdTag", "onClickRetry")
    }
}
