/*
 * Constants that choose which monitor APMManager.initApm starts; APM_TYPE is its default.
 */
package com.cytelix.piaoquanvideoplus.apm

/**
 * 使用BlockCanary
 */
const val BLOCK_CANARY = 0x01

/**
 * 使用Matrix
 */
const val MATRIX = 0x02

const val APM_TYPE = BLOCK_CANARY
