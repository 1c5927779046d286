@file:JvmName("IMP3MuxerKt")

package com.cytelix.piaoquanvideoplus.videocreate.muxer

//混音模式 单独ffmpeg接口命令模式
const val FFMPEG_CODE_MERGE = 1
//混音模式 java api 解码合入模式
const val JAVA_DECODE_MERGE = 2
//混音模式 java api 封装提取轨道合入模式
const val JAVA_EXTRACTOR_MERGE = 3
