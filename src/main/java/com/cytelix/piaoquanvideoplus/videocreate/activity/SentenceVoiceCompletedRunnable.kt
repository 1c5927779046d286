/*
 * Applies the result of turning a part's text into speech. It marks the part's sentence voice as
 * done, resets the voice on failure, and restarts preview if the part is current. It also
 * refreshes the duration, plus the item and voice views when the part is being edited.
 */
package com.cytelix.piaoquanvideoplus.videocreate.activity

import android.widget.Toast
import com.cytelix.piaoquanvideoplus.R
import com.cytelix.piaoquanvideoplus.videocreate.CreatePart
import com.cytelix.piaoquanvideoplus.videocreate.media.MediaPreViewPlayer
import com.cytelix.piaoquanvideoplus.videocreate.view.VoicePlayerView

internal class SentenceVoiceCompletedRunnable(val activity: VideoCreateActivity, val completedCreatePart: CreatePart, val text2Mp3Success: Boolean) : Runnable{
    override fun run() {
        completedCreatePart?.sentenceVoiceCompleted = true
        if (!text2Mp3Success) {
            // The failure toast shows only when the voice source was 1. On any failure the source
            // is reset to 0 and the last sentence text is set to a marker value.
            if(completedCreatePart?.voiceSource == 1) {
                Toast.makeText(activity, activity.getString(R.string.text_speech_fail), Toast.LENGTH_SHORT).show()
            }
            completedCreatePart.voiceSource = 0
            completedCreatePart?.lastSentenceText = "need retry"
        }
        if(completedCreatePart == activity.getCurrentPart()){
            activity.findViewById<MediaPreViewPlayer>(R.id.media_preview_player).notifyStartIfNecessary(completedCreatePart)
        }
        activity.updatePartDuration(completedCreatePart)
        if(activity.isCurrentEditPart(completedCreatePart)){
            activity.mCreateMediaSelectedAdapter.notifyDataSetChanged()
            activity.findViewById<VoicePlayerView>(R.id.voice_player_view).setVoiceData(completedCreatePart)
        }
    }

}
