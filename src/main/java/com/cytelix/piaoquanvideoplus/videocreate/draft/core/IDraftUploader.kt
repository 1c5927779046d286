/*
 * Declares uploads of media items and merged voice recordings, each returning a Future that yields
 * an OssMaterial. A nested listener interface reports success with the material or failure with a
 * message.
 */
package com.cytelix.piaoquanvideoplus.videocreate.draft.core

import com.cytelix.piaoquanvideoplus.videocreate.OssMaterial
import com.cytelix.piaoquanvideoplus.videocreate.RecordMergedVoice
import com.cytelix.piaoquanvideoplus.videocreate.bean.MediaItemEntity
import java.util.concurrent.Future

interface IDraftUploader {
    interface IDraftUploaderListener {
        fun onSuccess(ossMaterial: OssMaterial)
        fun onError(errorMsg: String)
    }

    /**
     * 上传普通文件
     */
    fun uploader(mediaItemEntity: MediaItemEntity): Future<OssMaterial>

    /**
     * 上传录制声音
     */
    fun uploaderRecordVoice(recordVoice: RecordMergedVoice): Future<OssMaterial>
}
