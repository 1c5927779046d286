package com.cytelix.piaoquanvideoplus.util

/**
 * The few callers that name PrefUtils here get the module's one.
 */
typealias PrefUtils = com.cytelix.module.common.PrefUtils
