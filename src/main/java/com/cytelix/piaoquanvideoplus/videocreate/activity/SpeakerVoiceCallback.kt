/*
 * Receives a part's speaker-voice result on any thread and posts SpeakerVoiceResultRunnable to the
 * UI thread, along with the text used.
 */
package com.cytelix.piaoquanvideoplus.videocreate.activity

import com.cytelix.piaoquanvideoplus.videocreate.CreatePart

class SpeakerVoiceCallback(val activity: VideoCreateActivity, val usedText: String) : ((CreatePart, Boolean) -> Unit) {
    override fun invoke(completedCreatePart: CreatePart, success: Boolean) {
        activity.runOnUiThread(SpeakerVoiceResultRunnable(this, completedCreatePart, success))
    }
}
