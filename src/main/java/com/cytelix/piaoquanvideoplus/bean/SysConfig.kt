/*
 * Holds one system setting, appPlayerProxyEnable, which defaults to 0.
 */
package com.cytelix.piaoquanvideoplus.bean

data class SysConfig(
        val appPlayerProxyEnable: Int = 0
)
