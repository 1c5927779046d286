/*
 * Uploads one recorded segment, asks the server to turn the uploaded material into text, and
 * stores the sentences on the segment. Each sentence's times are shifted by the segment's start
 * offset. The runnable is built to run alongside the other segments, and each one counts down a
 * shared CountDownLatch in finally, so a waiter is released whether the segment succeeded or
 * failed.
 */
package com.cytelix.piaoquanvideoplus.videocreate.record

import android.util.Log
import com.cytelix.piaoquanvideoplus.api.CreateApi
import com.cytelix.piaoquanvideoplus.videocreate.AudioMaterialTransferTextBean
import com.cytelix.piaoquanvideoplus.videocreate.RecordPartVoice
import com.cytelix.piaoquanvideoplus.videocreate.RecordVoiceTranslateText
import com.cytelix.piaoquanvideoplus.videocreate.draft.core.checkResponseAvailable
import com.cytelix.piaoquanvideoplus.videocreate.draft.core.task.DraftRecordVoicePartUploadTask
import java.util.ArrayList
import java.util.concurrent.CountDownLatch

class RecordVoiceTranslateRunnable(
    private val startOffsetTime: Long,
    private val index: Int,
    private val recordPartVoice: RecordPartVoice,
    private val createApi: CreateApi,
    private val countDownLatch: CountDownLatch
) : Runnable {

    private val TAG = "RecordVoiceTranslateRunnable"

    override fun run() {

        try {
            var tmpMaterial =
                DraftRecordVoicePartUploadTask(
                    createApi,
                    recordPartVoice
                ).call()
            // A missing material id becomes an exception, so the catch skips the text request and
            // leaves the segment unmarked.
            if (tmpMaterial.materialId == null) {
                throw IllegalStateException("${index} part voice upload fail")
            }
            var rs =
                checkResponseAvailable(createApi.audioMaterialTransferText(tmpMaterial.materialId!!)
                    .execute())

            val textList = ArrayList<RecordVoiceTranslateText>()

            // For example, with startOffsetTime 5000 a sentence spanning 200..900 becomes
            // 5200..5900, which puts it on the whole recording's timeline.
            if (rs?.sentences != null) {
                rs.sentences?.forEach {
                    //时间修正
                    it.beginTime += startOffsetTime
                    it.endTime += startOffsetTime
                    textList.add(it)
                }
            } else {
                // A response with no sentences still counts as success. One placeholder spans the
                // whole segment, from startOffsetTime to startOffsetTime plus its duration, and
                // carries the tip text.
                textList.add(
                    RecordVoiceTranslateText(
                        "",
                        startOffsetTime,
                        startOffsetTime + recordPartVoice.duration,
                        AUDIO_TRANSLATE_TXT_ERROR_TIPS
                    )
                )
            }
            //设置为成功状态
            recordPartVoice.partRecordVoiceTranslateSuccess = true
            // The flag and text are set only on the success path, so a failed segment keeps the
            // values it had before.
            recordPartVoice.partRecordVoiceTranslateText = textList

        } catch (e: Exception) {
            //失败则不添加
            Log.e(TAG, "err->Exception")
            e.printStackTrace()
        } finally {
            countDownLatch.countDown()
        }
    }

}
