/*
 * Carries an audio transcription result: error fields, recognized sentences and a transfer status.
 */
package com.cytelix.piaoquanvideoplus.videocreate

data class AudioMaterialTransferTextBean(
    val errorCode: String,
    val errorMsg: String,
    val sentences: List<RecordVoiceTranslateText>,
    val transferStatus: Int
)
