/*
 * Opens the preview-all window for every part of the current creation. It first stops voice
 * playback and pauses the media preview player if it is still playing. Then it passes the parts,
 * the global info and the background music to PreViewAllWindow and wires PreviewAllWindowListener
 * to the window.
 */
package com.cytelix.piaoquanvideoplus.videocreate.activity

import com.cytelix.piaoquanvideoplus.R
import com.cytelix.piaoquanvideoplus.videocreate.media.MediaPreViewPlayer
import com.cytelix.piaoquanvideoplus.videocreate.view.PreViewAllWindow
import com.cytelix.piaoquanvideoplus.videocreate.view.VideoCreatePartView
import com.cytelix.piaoquanvideoplus.videocreate.view.VoicePlayerView

/**
 * 预览全部
 */
class PreviewAllAction(val activity: VideoCreateActivity) : () -> Unit {
    override fun invoke() {
        activity.findViewById<VoicePlayerView>(R.id.voice_player_view).stopPlay()
        if (!activity.findViewById<MediaPreViewPlayer>(R.id.media_preview_player).isPause()) {
            activity.findViewById<MediaPreViewPlayer>(R.id.media_preview_player).pauseHandle()
        }
        PreViewAllWindow.show(
            activity,
            activity.findViewById<VideoCreatePartView>(R.id.video_create_part_view).getAllParts(),
            activity.mCreateGlobalInfo,
            activity.mBgMusicBean
        )
            .setPreViewAllListener(PreviewAllWindowListener(this))

        // PreviewAllWindowListener clears this flag again when the window closes or moves on.
        activity.isShowWindow = true
    }
}
