package com.cytelix.piaoquanvideoplus.musicvideoplus.view

/**
 * selectBgColor:选中样式背景色 unSelectBgColor:未选中样式背景色 两个必传
 */
data class BaseCardPointBgConfig(var selectBgColor:Int?, var unSelectBgColor:Int?)
