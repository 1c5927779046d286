package com.cytelix.piaoquanvideoplus.videocreate

// 声音来源类型
const val VOICE_SOURCE_EMPTY: Int = 0 // 原声
const val VOICE_SOURCE_SYNTHESIZER = 1 // TTS合成
const val VOICE_SOURCE_RECORD = 2 // 录音

// 录音翻译阶段
const val RECORD_VOICE_INIT = 0 //刚录制完成，正在缓存pcm文件
/**
 * Values 3 and 4 are the two outcomes of recognition; 5 is used after the text is edited.
 */
const val RECORD_VOICE_MERGING = 1 //pcm合并wav文件
const val RECORD_VOICE_TRANSLATE_PROGRESS = 2 //ASR识别中
const val RECORD_VOICE_TRANSLATE_SUCCESS = 3 //ASR识别完成
const val RECORD_VOICE_TRANSLATE_FAIL = 4 //ASR识别失败
const val RECORD_VOICE_RE_TRANSLATE = 5 //修改文案重新合成

// 字幕来源类型
const val SUBTITLE_SOURCE_INPUT = 0 // 文本输入
const val SUBTITLE_SOURCE_RECORD_TRANSLATE = 1 // 录音翻译

/**
 * Canvas types start at 1, while the other groups here start at 0; CanvasTypeEnum.get maps these
 * values.
 */
const val CANVAS_TYPE_DEFAULT = 1 //原画幅
const val CANVAS_TYPE_9_16 = 2    //9:16画幅
const val CANVAS_TYPE_1_1 = 3     //1:1画幅
const val CANVAS_TYPE_16_9 = 4    //16:9画幅
