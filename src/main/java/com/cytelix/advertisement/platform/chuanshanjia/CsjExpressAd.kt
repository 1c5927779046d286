/*
 * Adapts a TTNativeExpressAd to ExpressAd under the "pangle" tag; a null wrapped ad yields a null
 * view, and destroy then does nothing.
 */
package com.cytelix.advertisement.platform.chuanshanjia

import android.view.View
import com.bytedance.sdk.openadsdk.TTNativeExpressAd
import com.cytelix.advertisement.platform.ExpressAd

class CsjExpressAd(private val ttNativeExpressAd: TTNativeExpressAd?) : ExpressAd("pangle") {
    override fun getView(): View? {
        return ttNativeExpressAd?.expressAdView
    }

    override fun destroy() {
        ttNativeExpressAd?.destroy()
    }
}
