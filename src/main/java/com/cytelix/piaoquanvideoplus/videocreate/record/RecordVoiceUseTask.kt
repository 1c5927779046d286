/*
 * Turns a part's recorded voice clips into its voice track on a background thread. It clears the
 * part's text-derived voice state, merges the clips into one MP3 and sends every clip to a thread
 * pool for transcription. It waits for all transcriptions on a latch, then gathers the texts and
 * uploads the merged file. Progress goes to the optional process listener, and results go to the
 * result listener on the main thread. The task removes itself from the shared map when
 * transcription finishes.
 */
package com.cytelix.piaoquanvideoplus.videocreate.record

import android.util.Log
import com.cytelix.core.utils.LogUtils
import com.cytelix.piaoquanvideoplus.api.CreateApi
import com.cytelix.piaoquanvideoplus.util.ThreadUtils
import com.cytelix.piaoquanvideoplus.util.getCurrentUser
import com.cytelix.piaoquanvideoplus.videocreate.CreatePart
import com.cytelix.piaoquanvideoplus.videocreate.RecordMergedVoice
import com.cytelix.piaoquanvideoplus.videocreate.draft.core.task.DraftRecordVoiceUploadTask
import com.cytelix.piaoquanvideoplus.videocreate.muxer.MP3Muxer
import com.cytelix.piaoquanvideoplus.videocreate.voice.VoiceGenerator
import okhttp3.internal.Util
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CountDownLatch
import java.util.concurrent.SynchronousQueue
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit

class RecordVoiceUseTask(
    val createPart: CreatePart,
    internal val recordVoiceProcessListener: AudioComponentManager.RecordVoiceProcessListener?,
    internal val recordMergeResultListener: AudioComponentManager.RecordMergeResultListener,
    internal val createApi: CreateApi,
    internal val recordVoiceUseTaskMap: ConcurrentHashMap<CreatePart, RecordVoiceUseTask>,
) : Thread() {


    val TAG = "RecordVoiceUseTask"
    private val mp3Muxer = MP3Muxer()


    /**
     * The whole flow runs on this thread and blocks on latches, so cancel() interrupts it out of
     * any await.
     */
    override fun run() {
        super.run()

        try {
            // Stops any pending text-to-speech for this part and wipes its sentence state, so only
            // the recording drives voice and subtitles from here on.
            VoiceGenerator.cancelText2Mp3(createPart)
            createPart.sentenceTexts.clear()
            createPart.originalText = ""
            createPart.sentenceVoiceCompleted = false
            createPart.lastSentenceText = ""
            createPart.voiceSource = 2
            createPart.recordVoiceStatus = 1
            createPart.subtitleSource = 1


            recordVoiceProcessListener?.onRecordVoiceMergeBegin(createPart)

            mergeMp3(createPart) { mp3 ->

                if (mp3 == null || mp3.path.isEmpty()) {
                    createPart.recordVoiceStatus = 0
                    recordVoiceProcessListener?.onRecordVoiceMergeBegin(createPart)
                    ThreadUtils.runMainThread {
                        recordMergeResultListener.onResult(null)
                    }
                    return@mergeMp3
                }

                createPart.recordMergedVoice = RecordMergedVoice(
                    mp3.path,
                    mp3.duration,
                    true,
                    avatarUrl = getCurrentUser()?.avatarUrl,
                )
                createPart.recordVoiceStatus = 2
                recordVoiceProcessListener?.onRecordVoiceTranslateBegin(createPart)

                // Each clip's start offset is the sum of the earlier clip durations plus 1 per
                // gap. For durations 3000 and 2000 the offsets are 0 and 3001.
                var offset = 0L
                // The latch count equals the number of clips. await() therefore returns only after
                // one count-down per clip is reported.
                val latch = CountDownLatch(createPart.recordVoiceParts.size)
                for (index in createPart.recordVoiceParts.indices) {
                    val per = createPart.recordVoiceParts[index]

                    recordTransThreadPool.execute(
                        RecordVoiceTranslateRunnable(
                            offset,
                            index,
                            per,
                            createApi,
                            latch
                        )
                    )
                    offset += (per.duration + 1) //虚拟空格
                }

                latch.await()
                // Any failed clip sets status 4 and names the first failed clip, counted from 1.
                // With clips 0 and 2 failing, the message reports clip 1.
                if (createPart.recordVoiceParts.find { !it.partRecordVoiceTranslateSuccess } != null) {
                    createPart.recordVoiceStatus = 4
                    val index = createPart.recordVoiceParts.indexOfFirst {
                        !it.partRecordVoiceTranslateSuccess
                    }
                    ThreadUtils.runMainThread {
                        recordMergeResultListener.onError("${index + 1}段录音转字幕失败")
                    }
                } else {
                    ThreadUtils.runMainThread {
                        recordMergeResultListener.onResult(createPart.recordMergedVoice?.path)
                    }
    
                    // Texts are appended in clip order, not in the order the transcriptions
                    // finished.
                    createPart.recordVoiceTranslateTexts.clear()
                    createPart.recordVoiceParts.forEach {
                        if (it.partRecordVoiceTranslateSuccess) {
                            createPart.recordVoiceTranslateTexts.addAll(it.partRecordVoiceTranslateText)
                        }
                    }
                    // 提交上传MP3 START
                    createPart.recordMergedVoice?.apply {
                        // The upload runs synchronously on this thread before status 3 is set.
                        val ossMaterial = DraftRecordVoiceUploadTask(createApi, this).call()
                        createPart.recordMergedVoice?.apply {
                            this.ossMaterial = ossMaterial
                        }
                        createPart.recordVoiceStatus = 3
                    } ?: apply {
                        createPart.recordVoiceStatus = 4
                        ThreadUtils.runMainThread {
                            recordMergeResultListener.onError("MP3 上传失败")
                        }
                    }
                }
                // 提交上传MP3 END
                createPart.recordMergedVoice?.isTranslateUploading = false
                recordVoiceProcessListener?.onRecordVoiceTranslateComplete(createPart)

                // These two steps are reached only after transcription. An early return on merge
                // failure and both catch branches skip them, leaving the pool and the map entry in
                // place.
                recordTransThreadPool.shutdown()
                recordVoiceUseTaskMap.remove(createPart)
            }
        } catch (e: InterruptedException) {
            Log.d(TAG, "err->InterruptedException")
            e.printStackTrace()

            ThreadUtils.runMainThread {
                recordMergeResultListener.onError(e.message ?: "")
            }
        } catch (e: Exception) {
            Log.d(TAG, "err->Exception")
            e.printStackTrace()
            createPart.recordVoiceStatus = 4
            createPart.recordVoiceTranslateTexts.clear()
            recordVoiceProcessListener?.onRecordVoiceTranslateComplete(createPart)
            ThreadUtils.runMainThread {
                recordMergeResultListener.onError(e.message ?: "")
            }
        } finally {
            // onFinish is requested last, after any onResult or onError.
            ThreadUtils.runMainThread {
                recordMergeResultListener.onFinish()
            }
        }

    }

    /**
     * With 0 core threads and a SynchronousQueue, each execute hands its job straight to an idle
     * or new thread and never queues it. Idle threads end after 60 seconds.
     */
    internal val recordTransThreadPool = ThreadPoolExecutor(
        0,
        Int.MAX_VALUE,
        60L,
        TimeUnit.SECONDS,
        SynchronousQueue(),
        Util.threadFactory("DefaultDraftUploader thread", false)
    )


    /**
     * The callback runs synchronously for status 5, zero parts or one part; otherwise it runs on the
     * calling thread once the muxer's callback has delivered the merged result.
     */
    private fun mergeMp3(lists: CreatePart, callback: (data: RecordMergedVoice?) -> Unit) {

        // Status 5 reuses the merged voice already stored on the part, with no merging.
        if (lists.recordVoiceStatus == 5) {
            callback(lists.recordMergedVoice)
            return
        }

        if (lists.recordVoiceParts.size == 0) {
            val voice =
                RecordMergedVoice("", 0, avatarUrl = getCurrentUser()?.avatarUrl)
            callback(voice)
            return
        }

        if (lists.recordVoiceParts.size == 1) {
            val voice = lists.recordVoiceParts[0]
            LogUtils.d(TAG, "录音的时长 merge:${voice.duration}")

            val voiceR = RecordMergedVoice(
                voice.path,
                voice.duration,
                avatarUrl = getCurrentUser()?.avatarUrl
            )
            callback(voiceR)
            return
        }


        // The muxer's success flag is not read. The merged result always takes the returned path.
        var merged: RecordMergedVoice? = null
        val mergeLatch = CountDownLatch(1)
        mp3Muxer.asyncMergeAudio(
            3,
            lists.recordVoiceParts
        ) { success: Boolean, path: String ->

            var mergeVoiceDuration = 0L
            lists.recordVoiceParts.forEach {
                mergeVoiceDuration += it.duration
            }

            LogUtils.d(TAG, "校正前 mergeVoiceDuration=${mergeVoiceDuration}")

            // Durations are summed and then capped. A total of 700,000,000 divides to 700, which
            // is at least 600, so it becomes 600,000,000.
            if (mergeVoiceDuration / 1000 / 1000 >= 600) {
                mergeVoiceDuration = 600 * 1000 * 1000
            }

            LogUtils.d(TAG, "校正后 mergeVoiceDuration=${mergeVoiceDuration}")

            merged = RecordMergedVoice(path, mergeVoiceDuration)
            mergeLatch.countDown()
        }
        mergeLatch.await()
        callback(merged)


    }

    /**
     * Stops the muxer and the pool, then interrupts this thread so a blocked latch await throws
     * InterruptedException into run's catch.
     */
    fun cancel() {
        mp3Muxer.exit()
        recordTransThreadPool.shutdown()
        interrupt()
    }


}
