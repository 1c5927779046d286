/*
 * Builds the card-point preview player. It shows the loading UI, turns each chosen material into a
 * media track, adds the downloaded music as a global audio clip that starts at the suggested
 * rhythm start, and binds the result to the surface view. It reads rtythmMusicData,
 * chooseMaterialModel and mMp3Path from the activity, so these must be set before it runs, and it
 * stores the new player in mIEditPlayer.
 */
package com.cytelix.piaoquanvideoplus.videocreate.activity

import android.util.Log
import android.view.View
import android.widget.RelativeLayout
import com.cytelix.core.editor.PQVideoEditorPlayer
import com.cytelix.core.player.IEditPlayer
import com.cytelix.core.player.IPlayerListener
import com.cytelix.core.player.MediaType
import com.cytelix.core.player.PQEditPlayerSurfaceView
import com.cytelix.core.player.SourceType
import com.cytelix.core.player.task.MediaClipItem
import com.cytelix.core.utils.LogUtils
import com.cytelix.piaoquanvideoplus.R
import com.cytelix.piaoquanvideoplus.musicvideoplus.view.CardPointFunLayout
import com.cytelix.piaoquanvideoplus.musicvideoplus.view.PQLoadingView

internal class PreviewPrepareRunnable(
    private val activity: CardPointActivity
) : Runnable {
    override fun run() {
        activity.findViewById<CardPointFunLayout>(R.id.card_point_fun)
            .parepre()
        val loadingContainer = activity.findViewById<RelativeLayout>(R.id.loading_container)
        loadingContainer.visibility = View.VISIBLE
        activity.findViewById<PQLoadingView>(R.id.card_point_loading).startPlayer()
        // Status 5 is reported before the player exists; later player events arrive through the
        // IPlayerListener given to builder.into.
        activity.onPlayerStatus(5)
        activity.findViewById<PQEditPlayerSurfaceView>(R.id.cardpoint_surface_view)
            .visibility = View.VISIBLE
        LogUtils.d("速率转换", "previewParepre")
        val builder = PQVideoEditorPlayer.Builder()
        // Rhythm times are divided by 1000 before use. For example, suggestRhythmStart 3000000
        // with no newer start and duration 20000000 gives startTime 3000 and clipDuration 17000.
        var startTime =
            activity.rtythmMusicData?.rhythmMusicData?.suggestRhythmStart?.div(1000L) ?: 0L
        // The newer suggested start wins when it is set
        if ((activity.rtythmMusicData?.rhythmMusicData?.newSuggestRhythmStart?.div(1000L)
                ?: 0L) > 0
        ) {
            startTime = activity.rtythmMusicData?.rhythmMusicData?.newSuggestRhythmStart?.div(1000L) ?: 0L
        }
        // clipDuration is the length of the music after startTime, in the same divided units.
        val clipDuration =
            (activity.rtythmMusicData?.rhythmMusicData?.duration?.div(1000L) ?: 0L) - startTime
        val videoMaterial = activity.chooseMaterialModel.videoMaterial
        if (videoMaterial != null) {
            for (s in videoMaterial) {
                val data: MediaClipItem =
                    MediaClipItem(MediaType.VIDEO, s.path, 0, s.duration)
                data.width = s.width
                data.height = s.height
                if (s.isVideo()) {
                    data.mediaType = MediaType.VIDEO
                }
                if (s.isImage() || s.isGif()) {
                    data.mediaType = MediaType.IMAGE
                }
                val timeStart: Long = 0
                data.startTime = timeStart
                data.endTime = s.duration

                builder.addTrack(SourceType.MEDIA, data)
            }
        }
        Log.d(
            activity.TAG,
            "背景音乐更新：=" + activity.mMp3Path + " startTime=" + startTime + " clipDuration=" + clipDuration
        )
        // The last argument is the value from getlastButTwoAudioPoint divided by 1000, like the
        // other times, or 0 when there is no rhythm data.
        val music: MediaClipItem = MediaClipItem(
            MediaType.AUDIO,
            activity.mMp3Path,
            startTime,
            clipDuration,
            0,
            0,
            0,
            (activity.rtythmMusicData?.getlastButTwoAudioPoint() ?: 0L) / 1000L
        )
        builder.addMusic(SourceType.GLOBAL_AUDIO, music)


        activity.mIEditPlayer = builder.into(
            activity.findViewById<PQEditPlayerSurfaceView>(R.id.cardpoint_surface_view) as IEditPlayer,
            activity as IPlayerListener
        )

        activity.setMuxerAvailable(false)
    }
}
