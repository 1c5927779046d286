/*
 * Supplies upload fields for a merged voice recording. Only the path and the duration, multiplied
 * by 1000, come from the RecordMergedVoice. File type 3, "voice", source 1 and zero dimensions and
 * frame count are constant for every instance.
 */
package com.cytelix.piaoquanvideoplus.videocreate.draft.core.task

import com.cytelix.piaoquanvideoplus.api.CreateApi
import com.cytelix.piaoquanvideoplus.videocreate.RecordMergedVoice

class DraftRecordVoiceUploadTask(createApi: CreateApi, private val recordMergedVoice: RecordMergedVoice) :
    DraftUploadTask(createApi) {
    override val localPath: String get() {
        return recordMergedVoice.path
    }

    override val duration: Long get() {
        return recordMergedVoice.duration * 1000
    }

    override val fileType: Int get() {
        return 3
    }

    override val frameNumber: Int get() {
        return 0
    }

    override val height: Int get() {
        return 0
    }

    override val materialSource: Int get() {
        return 1
    }

    override val materialType: String get() {
        return "voice"
    }

    override val width: Int get() {
        return 0
    }
}
