/*
 * Implements every express ad interaction callback by logging it at error level under "AdTag" and
 * doing nothing else. Being open, it lets subclasses override only the callbacks they need.
 */
package com.cytelix.advertisement.platform.chuanshanjia.adapter

import android.util.Log
import android.view.View

import com.bytedance.sdk.openadsdk.TTNativeExpressAd

open class ExpressAdInteractionListenerAdapter : TTNativeExpressAd.ExpressAdInteractionListener {
    override fun onAdClicked(view: View?, type: Int) {
        Log.e("AdTag", "onAdClicked = $type")
    }

    override fun onAdShow(view: View?, type: Int) {
        Log.e("AdTag", "onAdShow = $type")

    }

    override fun onRenderFail(view: View?, msg: String?, code: Int) {
        Log.e("AdTag", "onRenderFail = $msg")
    }

    override fun onRenderSuccess(view: View?, width: Float, height: Float) {
        // Only the width is logged. The height and the view are ignored.
        Log.e("AdTag", "onRenderSuccess = $width")
    }
}
