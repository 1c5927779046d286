package com.cytelix.piaoquanvideoplus.videocreate.record

/**
 * Recording timer message codes; each value must stay distinct because they are compared as plain
 * ints.
 */
const val TIMER_START = 0//开始录制，开始计时

const val TIMER_PAUSE = 1//暂停录制，暂停计时

const val TIMER_RESUME = 2//恢复录制，恢复计时

const val TIMER_STOP = 3//录制结束，重置计时

const val TIMER_UPDATE = 4//信号更新（时间dB）
