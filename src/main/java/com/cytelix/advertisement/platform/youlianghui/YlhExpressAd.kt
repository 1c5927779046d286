/*
 * Wraps a nullable express ad data object as a "qq" ExpressAd. getView and destroy forward to it,
 * and they return null or do nothing when the data is null.
 */
package com.cytelix.advertisement.platform.youlianghui

import android.view.View

import com.cytelix.advertisement.platform.ExpressAd
import com.qq.e.ads.nativ.express2.NativeExpressADData2

class YlhExpressAd constructor(private val nativeExpressADData2: NativeExpressADData2?) : ExpressAd("qq") {

    override fun getView(): View? {
        return nativeExpressADData2?.adView
    }

    override fun destroy() {
        nativeExpressADData2?.destroy()
    }
}
