/*
 * Ad settings: an integer splash flag that defaults to 0, and an optional nested config that
 * defaults to null.
 */
package com.cytelix.piaoquanvideoplus.bean

data class AdConfigBean(
    val splashScreenPangleOpenFlag: Int = 0,
    //穿山甲广告配置
    val pangleConfigData: PangleConfigData? = null
)
