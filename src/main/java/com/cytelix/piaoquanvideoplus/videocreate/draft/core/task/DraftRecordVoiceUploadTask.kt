package com.cytelix.piaoquanvideoplus.videocreate.draft.core.task

import com.cytelix.piaoquanvideoplus.api.CreateApi
import com.cytelix.piaoquanvideoplus.videocreate.RecordMergedVoice

/**
 * Voice upload for a merged recording. It reports file type 3, source 1, and no frames or
 * dimensions.
 */
class DraftRecordVoiceUploadTask(createApi: CreateApi, private val recordMergedVoice: RecordMergedVoice) :
    DraftUploadTask(createApi) {
    override fun getLocalPath(): String {
        return recordMergedVoice.path
    }

    override fun getDuration(): Long {
        // Scaled by 1000, so 12 becomes 12000.
        return recordMergedVoice.duration * 1000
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
