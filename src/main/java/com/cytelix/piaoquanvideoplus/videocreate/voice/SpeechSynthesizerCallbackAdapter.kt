/*
 * Gives empty bodies to the SpeechSynthesizerCallback methods, so a subclass overrides only the
 * events it needs.
 */
package com.cytelix.piaoquanvideoplus.videocreate.voice

import com.alibaba.idst.util.SpeechSynthesizerCallback

open class SpeechSynthesizerCallbackAdapter : SpeechSynthesizerCallback {
    /**
     * Synthesized audio chunks are discarded unless a subclass overrides this.
     */
    override fun onBinaryReceived(data: ByteArray, taskID: Int) {
    }

    override fun onChannelClosed(cause: String, taskID: Int) {
    }

    override fun onMetaInfo(metaInfo: String, taskID: Int) {
    }

    override fun onSynthesisCompleted(cause: String, taskID: Int) {
    }

    override fun onSynthesisStarted(cause: String, taskID: Int) {
    }

    override fun onTaskFailed(error: String, taskID: Int) {
    }
}
