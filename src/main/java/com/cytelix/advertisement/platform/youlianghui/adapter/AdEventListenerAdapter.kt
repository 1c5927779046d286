/*
 * Logs each express-ad event under the AdTag tag, giving subclasses a base where they override
 * only the callbacks they act on.
 */
package com.cytelix.advertisement.platform.youlianghui.adapter

import android.util.Log
import com.qq.e.ads.nativ.express2.AdEventListener

open class AdEventListenerAdapter : AdEventListener {
    override fun onClick() {
        Log.e("AdTag", "onClick")
    }

    override fun onExposed() {
        Log.e("AdTag", "onExposed")
    }

    override fun onRenderSuccess() {
        Log.e("AdTag", "onRenderSuccess")
    }

    override fun onRenderFail() {
        Log.e("AdTag", "onRenderFail")
    }

    override fun onAdClosed() {
        Log.e("AdTag", "onAdClosed")
    }

}
