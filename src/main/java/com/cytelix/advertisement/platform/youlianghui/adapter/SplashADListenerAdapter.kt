/*
 * Implements the splash ad callbacks, logging most of them under AdTag with the current thread
 * name, so subclasses can override only the events they handle.
 */
package com.cytelix.advertisement.platform.youlianghui.adapter

import android.util.Log
import com.qq.e.ads.splash.SplashADListener
import com.qq.e.comm.util.AdError

open class SplashADListenerAdapter : SplashADListener {
    override fun onADDismissed() {
        Log.e("AdTag", "onADDismissed ${Thread.currentThread().name}")
    }

    /**
     * The error code and message are read null-safely, so a null error logs both as null.
     */
    override fun onNoAD(p0: AdError?) {
        Log.e(
            "AdTag",
            "onNoAD , ${p0?.errorCode} ,  ${p0?.errorMsg} , ${Thread.currentThread().name}"
        )
    }

    override fun onADExposure() {
        Log.e("AdTag", "onADExposure ${Thread.currentThread().name}")
    }

    override fun onADClicked() {
        Log.e("AdTag", "onADClicked ${Thread.currentThread().name}")
    }

    override fun onADLoaded(p0: Long) {
        Log.e("AdTag", "onADLoaded ${Thread.currentThread().name}")
    }

    override fun onADPresent() {
        Log.e("AdTag", "onADPresent ${Thread.currentThread().name}")
    }

    /**
     * Left empty, so the repeated tick callback writes no log output.
     */
    override fun onADTick(p0: Long) {
    }

}
