package com.cytelix.piaoquanvideoplus.util

/**
 * The app's callers name core's ThreadUtils here: one implementation.
 */
typealias ThreadUtils = com.cytelix.core.utils.ThreadUtils
