package com.cytelix.piaoquanvideoplus.util

/**
 * The app's callers name core's LogUtils here: one implementation.
 */
typealias LogUtils = com.cytelix.core.utils.LogUtils
