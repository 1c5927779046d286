/*
 * Holds the fallback tip text used when a segment yields no sentences.
 */
@file:JvmName("AudioComponentManagerKt")

package com.cytelix.piaoquanvideoplus.videocreate.record

const val AUDIO_TRANSLATE_TXT_ERROR_TIPS: String = "录音未识别到文字，点击输入"
