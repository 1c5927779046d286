package com.cytelix.piaoquanvideoplus.util

/**
 * Named SharedPreferences (getInstance(name).put/getBoolean/getInt): utilcode's SPUtils.
 */
typealias SPUtils = com.blankj.utilcode.util.SPUtils
