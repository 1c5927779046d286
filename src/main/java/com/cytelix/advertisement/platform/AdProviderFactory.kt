/*
 * Picks the provider for a config by exact channelCode match: "pangle" yields CsjProvider, "qq"
 * yields YlhProvider, and any other code yields null. Each call builds a new provider with its own
 * cache and loading flag.
 */
package com.cytelix.advertisement.platform

import com.cytelix.advertisement.bean.AdConfigInfoVO
import com.cytelix.advertisement.listener.AdBusinessEventListener
import com.cytelix.advertisement.platform.chuanshanjia.CsjProvider
import com.cytelix.advertisement.platform.youlianghui.YlhProvider

class AdProviderFactory {
    fun get(adConfigInfoVO: AdConfigInfoVO, adBusinessEventListener: AdBusinessEventListener): AdProvider? {
        return when (adConfigInfoVO.channelCode) {
            "pangle" -> {
                CsjProvider(adConfigInfoVO, adBusinessEventListener)
            }
            "qq" -> {
                YlhProvider(adConfigInfoVO, adBusinessEventListener)
            }
            else -> null
        }
    }
}
