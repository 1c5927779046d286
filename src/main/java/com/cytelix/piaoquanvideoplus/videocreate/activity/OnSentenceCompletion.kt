/*
 * Passes a part's sentence-voice result to the UI thread through SentenceVoiceCompletedRunnable,
 * then runs the callback at once without waiting for that runnable.
 */
package com.cytelix.piaoquanvideoplus.videocreate.activity

import com.cytelix.piaoquanvideoplus.videocreate.CreatePart

class OnSentenceCompletion(val activity: VideoCreateActivity, private val callback: () -> Unit) :
    ((CreatePart, Boolean) -> Unit) {
    override fun invoke(completedCreatePart: CreatePart, success: Boolean) {
        activity.runOnUiThread (SentenceVoiceCompletedRunnable(activity, completedCreatePart, success))
        callback.invoke()
    }
}
