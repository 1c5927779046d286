/*
 * Supplies upload fields for one recorded voice part. Path and duration come from the
 * RecordPartVoice, with duration multiplied by 1000. File type 3, material type "voice", source 1
 * and zero width, height and frame count are fixed.
 */
package com.cytelix.piaoquanvideoplus.videocreate.draft.core.task

import com.cytelix.piaoquanvideoplus.api.CreateApi
import com.cytelix.piaoquanvideoplus.videocreate.RecordPartVoice

class DraftRecordVoicePartUploadTask(createApi: CreateApi, private val recordPartVoice: RecordPartVoice) :
    DraftUploadTask(createApi) {
    override val localPath: String get() {
        return recordPartVoice.path
    }

    override val duration: Long get() {
        return recordPartVoice.duration * 1000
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
