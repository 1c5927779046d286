/*
 * Receives the events of an FFmpeg execution: start, progress, log messages, and cancel, failure
 * or success, each tagged with the execution ID. onStart is the only one that may get a null ID.
 */
package com.cytelix.piaoquanvideoplus.videocreate.callback

import com.arthenica.mobileffmpeg.LogMessage

interface OnFFmpegExecutorCallback {
    fun onStart(executionId: Long?)
    fun onCancel(executionId: Long)
    fun onFailure(executionId: Long, error: String, outPath: String)
    fun onSuccess(executionId: Long, outputPath: String)
    fun onFFmpegExecutionMessage(logMessage: LogMessage?)

    /**
     * @param progress 百分比
     * @param text 文本进度
     */
    fun onProgress(progress: Float, text: String)
}
