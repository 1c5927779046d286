package com.cytelix.piaoquanvideoplus.videocreate.draft.core.task

import com.cytelix.piaoquanvideoplus.api.CreateApi
import com.cytelix.piaoquanvideoplus.videocreate.RecordPartVoice

/**
 * Reports the same codes as the merged-voice task: file type 3, source 1, and zero frames and
 * size.
 */
class DraftRecordVoicePartUploadTask(createApi: CreateApi, private val recordPartVoice: RecordPartVoice) :
    DraftUploadTask(createApi) {
    override fun getLocalPath(): String {
        return recordPartVoice.path
    }

    override fun getDuration(): Long {
        // Scaled by 1000, so 4 becomes 4000.
        return recordPartVoice.duration * 1000
    }

    override fun getFileType(): Int {
        return 3
    }

    override fun getFrameNumber(): Int {
        return 0
    }

    override fun getHeight(): Int {
        return 0
    }

    override fun getMaterialSource(): Int {
        return 1
    }

    override fun getMaterialType(): String {
        return "voice"
    }

    override fun getWidth(): Int {
        return 0
    }
}
