/*
 * Applies a speaker-voice result to its part on the UI thread. The part is always marked complete.
 * On failure its voice source is reset to 0, with a toast only when that source was 1. On success
 * the used text is stored as lastSentenceText. The draft is then uploaded and the part duration
 * updated. Only when the part is the one being edited are the media list, the preview player and
 * the voice player refreshed.
 */
package com.cytelix.piaoquanvideoplus.videocreate.activity

import android.widget.Toast
import com.cytelix.piaoquanvideoplus.R
import com.cytelix.piaoquanvideoplus.videocreate.CreatePart
import com.cytelix.piaoquanvideoplus.videocreate.draft.core.uploadDraftInfo
import com.cytelix.piaoquanvideoplus.videocreate.media.MediaPreViewPlayer
import com.cytelix.piaoquanvideoplus.videocreate.view.VoicePlayerView

class SpeakerVoiceResultRunnable(
    val callback: SpeakerVoiceCallback,
    val completedCreatePart: CreatePart,
    val success: Boolean
) : Runnable {
    override fun run() {
        completedCreatePart.sentenceVoiceCompleted = true
        if (!success) {
            if (completedCreatePart.voiceSource == 1) {
                Toast.makeText(
                    callback.activity,
                    callback.activity.getString(R.string.text_speech_fail),
                    Toast.LENGTH_SHORT
                ).show()
            }
            completedCreatePart.voiceSource = 0
        } else {
            completedCreatePart.lastSentenceText = callback.usedText
        }
        uploadDraftInfo()
        callback.activity.updatePartDuration(completedCreatePart)
        if (callback.activity.isCurrentEditPart(completedCreatePart)) {
            callback.activity.mCreateMediaSelectedAdapter.notifyDataSetChanged()
            callback.activity.findViewById<MediaPreViewPlayer>(R.id.media_preview_player).notifyStartIfNecessary(completedCreatePart)
            callback.activity.findViewById<VoicePlayerView>(R.id.voice_player_view).setVoiceData(completedCreatePart)
        }
    }
}
