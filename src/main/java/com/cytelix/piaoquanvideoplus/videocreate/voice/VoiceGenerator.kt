package com.cytelix.piaoquanvideoplus.videocreate.voice

import com.cytelix.core.utils.LogUtils
import com.cytelix.piaoquanvideoplus.videocreate.CreatePart
import com.cytelix.piaoquanvideoplus.videocreate.voice.generator.CloudVoiceGeneratorTask
import java.util.concurrent.ConcurrentHashMap

/**
 * Turns a part's text into voice files, one running task a part (keyed by partId).
 */
object VoiceGenerator {

    /** One synthesized sentence: its index in the part's sentences, the file and its length in ms. */
    data class Sentence2Mp3Result(val textIndex: Int, val voicePath: String, val voiceDuration: Int)

    private val cloudTasks = ConcurrentHashMap<Int, CloudVoiceGeneratorTask>()

    /**
     * Has the server synthesize the part's text. A running task of the same part is stopped first.
     * The callback gets the part and whether the sentences were replaced.
     */
    fun cloudText2Mp3(createPart: CreatePart, from: String, callback: (createPart: CreatePart, success: Boolean) -> Unit) {
        LogUtils.d("VoiceGenerator", "cloudText2Mp3 from $from, part ${createPart.partId}")
        cancelText2Mp3(createPart)
        createPart.lastSentenceText = createPart.originalText
        createPart.sentenceVoiceCompleted = false
        lateinit var task: CloudVoiceGeneratorTask
        task = CloudVoiceGeneratorTask(createPart, { part, success ->
            part.sentenceVoiceCompleted = success
            callback(part, success)
        }, {
            cloudTasks.remove(createPart.partId, task)
        })
        cloudTasks[createPart.partId] = task
        task.start()
    }

    fun text2Mp3TaskRunning(createPart: CreatePart): Boolean =
        cloudTasks[createPart.partId]?.isRunning() == true

    fun cancelText2Mp3(createPart: CreatePart) {
        cloudTasks.remove(createPart.partId)?.stopTask()
    }
}
