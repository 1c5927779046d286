/*
 * Holds the state that voice previews share: one PCM player and the listener of the current
 * preview. startPreview records the listener and reports loading. stopPreview reports release,
 * marks sending as unfinished, then stops and releases the player.
 */
package com.cytelix.piaoquanvideoplus.videocreate.voice.preview

import com.cytelix.piaoquanvideoplus.videocreate.voice.PCMAudioPlayer

abstract class BaseVoicePreview {
    val TAG = "VoicePreview"
    var mPCMAudioPlayer: PCMAudioPlayer = PCMAudioPlayer()
    var mVoicePreviewListener: VoicePreviewListener? = null

    open fun startPreview(text: String,
                          voiceId: String,
                          voiceStyle: String,
                          speechRateProgress: Int,
                          pitchRateProgress: Int,
                          voicePreviewListener: VoicePreviewListener) {
        mVoicePreviewListener = voicePreviewListener
        voicePreviewListener.onLoading()
    }


    open fun stopPreview(){
        mVoicePreviewListener?.onRelease()
        mPCMAudioPlayer.isFinishSend(false)
        mPCMAudioPlayer.stop()
        mPCMAudioPlayer.release()
    }

    /**
     * A preview reports onLoading when it starts, onPlaying when audio begins and onRelease when
     * it ends, fails or is stopped.
     */
    interface VoicePreviewListener{
        fun onLoading()
        fun onPlaying()
        fun onRelease()
    }
}
