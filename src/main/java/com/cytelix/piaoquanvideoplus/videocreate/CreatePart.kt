/*
 * Holds one paragraph of a video being built: its text, sentence voice-overs, recording state,
 * voice settings and media list, shown as list item type 1 in a multi-type adapter. Getters derive
 * values from whichever voice or subtitle source is chosen: voice duration comes from the merged
 * recording or from summed sentence durations, and subtitles come from the original text or from
 * CreateUtil. The clearing methods reset recording state in layers, so merged results can be
 * dropped while the recorded parts stay. Equality and hashing rest on partId alone.
 */
package com.cytelix.piaoquanvideoplus.videocreate

import com.chad.library.adapter.base.entity.MultiItemEntity
import com.cytelix.core.utils.LogUtils
import com.cytelix.piaoquanvideoplus.videocreate.bean.MediaItemEntity
import com.cytelix.piaoquanvideoplus.videocreate.util.CreateUtil
import java.io.File
import java.io.Serializable
import java.util.concurrent.CopyOnWriteArrayList

/**
 * 段落构建类  UI创建视频时的段落
 */
data class CreatePart(
    // 段主键id
    var partId:Int = 0,
    // 段落是否选中
    var selected:Boolean = false,
    // 配音方式, 0: 无配音, 1: AI配音, 2: 录音配音
    var voiceSource: Int = 0,

    // 字幕来源, 0:原文 1:译文
    var subtitleSource: Int = 0,

    // 是否已加入文字，过时，文字见原文originalText或译文sentenceTexts（视字幕来源而定）
    @Deprecated("since 2.3.7 ，新增lastSentenceText")
    var hasText: Boolean = false,
   @Transient var lastSentenceText: String = "",
    // 原文
    var originalText: String = "",

    // 句子列表
    var sentenceTexts: CopyOnWriteArrayList<SentenceText> = CopyOnWriteArrayList(),
    // 句子列表是否配音完成
    var sentenceVoiceCompleted: Boolean = false,

    //录音各部分列表
    @Transient var recordVoiceParts: CopyOnWriteArrayList<RecordPartVoice> = CopyOnWriteArrayList(),
    //录制合并音
    var recordMergedVoice: RecordMergedVoice? = null,
    //临时录音合并列表
    var tempRecordMergedVoice: RecordPartVoice? = null,
    //录音翻译文字列表
    var recordVoiceTranslateTexts: MutableList<RecordVoiceTranslateText> = mutableListOf(),
    //录音翻译转写状态
    var recordVoiceStatus: Int = 0,

    // 音色配置
    var voiceName: String = "Aida",
    var voiceConfig: VoiceConfig = VoiceConfig(),
    // 发音人头像
    var voiceAvatar: String = "",
    // 语音生成接口依赖--发音人的性别
    var voiceSpeakerGender: Int = 1,

    @Deprecated(message = "since 2.3.7 根据voiceSource判断")
    var hasUseVoice: Boolean = false,
    // 媒体list，图片或视频
    var mediaItemEntities:CopyOnWriteArrayList<MediaItemEntity> = CopyOnWriteArrayList()
):Serializable, MultiItemEntity {


    /**
     * A part is empty only when all three are absent: original text is blank or null, there is no
     * media and there is no merged recording. Sentences and voice settings are not checked.
     */
    fun isEmpty():Boolean{
        return  originalText.isNullOrBlank() && mediaItemEntities.isEmpty() && recordMergedVoice == null
    }

    /**
     * Type 1 separates content parts from the add button, which is type 2, in the same adapter
     * list.
     */
    override val itemType: Int get() {
        return 1
    }

    fun isReady(): Boolean {
        return false;
    }


    /**
     * Sets the voice and subtitle choices back to 0 (no voice, original text) and drops the merged
     * recording and its translated texts. It leaves recordVoiceParts and tempRecordMergedVoice
     * untouched.
     */
    fun clearRecordMergeData() {
        voiceSource = 0
        subtitleSource = 0
        recordMergedVoice = null
        recordVoiceStatus = 0
        recordVoiceTranslateTexts.clear()
    }


    fun clearRecordPartData() {
        recordVoiceParts.clear()
    }

    fun clearAllRecordData() {
        clearRecordMergeData()
        clearRecordPartData()
    }

    /**
     * Restores the same values the constructor uses as defaults.
     */
    fun resetSynthesizerConfig() {
        voiceName = "Aida"
        voiceConfig = VoiceConfig()
        voiceAvatar = ""
        voiceSpeakerGender = 1
    }

    /**
     * With voiceSource 2, the recording length in milliseconds is integer-divided, so 2,499 ms
     * gives 2 s, and a null recording gives 0. Otherwise the sentences' voiceDuration values are
     * summed, so 3 + 4 gives 7.
     */
    val textVoiceDuration: Int get() {
        if (voiceSource == 2) {
            LogUtils.d("CreatePart", "录音的时长:" + recordMergedVoice?.duration?.toInt())
            // 录音返回的是毫秒，转换成秒
            return (recordMergedVoice?.duration?.toInt() ?: 0) / 1000;
        }
        var duration = 0
        sentenceTexts.forEach {
            duration += it.voiceDuration
        }
        // 返回的是秒
        return duration
    }


    /**
     * Adds up getMediaDuration for each media item. An empty list gives 0.
     */
    val mediaTotalDuration: Int get() {
        var duration = 0
        mediaItemEntities.forEach {
            duration += it.getMediaDuration()
        }
        return duration
    }


    /**
     * 获取字幕内容
     */
    val subTitleText: String get() {
        // Any subtitleSource other than 0 is rendered from this part by CreateUtil.
        return if (subtitleSource == 0) {
            originalText
        } else {
            CreateUtil.translateText2PlainText(this)
        }
    }

    /**
     * Two parts with the same id but different text or media count as equal, so list lookups and
     * removals match by id. The javaClass check means an object of any other class is never equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false
        other as CreatePart
        // 重写equal方法，关键
        if (partId != other.partId) return false
        return true
    }

    /**
     * Returns partId so the hash agrees with the id-only equals.
     */
    override fun hashCode(): Int {
        // 重写hashCode方法
        return partId
    }


    /**
     * 是否存在可用的录音
     */
    fun recordVoiceAvailable(): Boolean {
        // A recording whose file has been deleted makes this false, even though recordMergedVoice
        // is still set.
        return recordMergedVoice != null && File(recordMergedVoice!!.path).exists()
    }

}
