/*
 * Links the card-point processing layout's callbacks to the activity's edit player and loading UI.
 * prepare marks the muxer unavailable, shows the loading container and cover, starts the loading
 * animation and reports status 5. start releases the current player and posts a preview-prepare
 * runnable to the UI thread. complete then loads the processing result into the player: the
 * play-time label, the trimmed global music, and the image, skip or tempo tracks. It draws the
 * result type and starts playback. All shared state lives on the passed activity; the
 * constructor's startTime is only logged.
 */
package com.cytelix.piaoquanvideoplus.videocreate.activity

import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.cytelix.core.player.MediaType
import com.cytelix.core.player.SourceType
import com.cytelix.core.player.task.MediaClipItem
import com.cytelix.core.utils.LogUtils
import com.cytelix.piaoquanvideoplus.R
import com.cytelix.piaoquanvideoplus.musicvideoplus.HandleVideoResult
import com.cytelix.piaoquanvideoplus.musicvideoplus.view.CardPointFunLayout
import com.cytelix.piaoquanvideoplus.musicvideoplus.view.CardPointType
import com.cytelix.piaoquanvideoplus.musicvideoplus.view.PQLoadingView
import com.cytelix.piaoquanvideoplus.util.Utils

import kotlin.math.round

class CardPointStartInitListener(private val activity: CardPointActivity, private val startTime: Long) : CardPointFunLayout.OnCardPointHandleListener {
    /**
     * 下载模板所需要的音乐，返回是否下载成功
     */
    override fun downLoadMusic(): Boolean {
        // Returns the activity's download result unchanged, and posts DownLoadMusicRunnable to the
        // UI thread only when that result is true.
        return activity.downMusic().also {
            if (it) {
                activity.runOnUiThread(DownLoadMusicRunnable(activity))
            }
        }
    }

    override fun prepare() {
        super.prepare()
        LogUtils.d("速率转换", "--->repare")
        // The muxer is flagged unavailable before the loading views appear and stays so until
        // other activity code changes it.
        activity.setMuxerAvailable(false)
        activity.findViewById<RelativeLayout>(R.id.loading_container).apply {
            visibility = View.VISIBLE
        }
        activity.findViewById<PQLoadingView>(R.id.card_point_loading).apply {
            startPlayer()
        }
        activity.findViewById<ImageView>(R.id.cover_image).apply {
            visibility = View.VISIBLE
        }
        activity.onPlayerStatus(5)
    }

    /**
     * 开始预览
     */
    override fun start() {
        LogUtils.d("速率转换", "--->start")
        previewParepre()
    }

    private fun previewParepre() {
        // Any existing player is released before PreviewPrepareRunnable is posted, so the new
        // preview is not stacked on top of an old one.
        activity.mIEditPlayer?.release()
        activity.runOnUiThread(PreviewPrepareRunnable(activity))
    }

    /**
     * 卡点视频化转换完毕后的回调
     */
    override fun complete(ret: HandleVideoResult?) {
        LogUtils.d("速率转换", "--->complete =${ret?.muxterInfo}")
        // A null result or null muxer info gives 0, which skips the play-time label update.
        val totalDuration: Long = ret?.muxterInfo?.mergeTotalDuration?:0L
        if(totalDuration>0){
            activity.findViewById<TextView>(R.id.tv_play_time).apply {
                // Converts milliseconds to whole seconds with rounding, e.g. 15400 becomes 15.4,
                // rounds to 15, and formatSeconds(15) fills the right side of the label.
                text = "00:00 / ${Utils.formatSeconds((round((totalDuration / 1000.0f).toDouble()) .toFloat()).toLong())}"
            }
        }
        // Takes the last-but-two rhythm audio point divided by 1000; without rhythm data this is 0
        // and the music retrim below is skipped.
        val aTotalDuration:Long =  (activity.rtythmMusicData?.getlastButTwoAudioPoint()?:0L)/1000
        if(aTotalDuration>0 && activity.getStartTime()>aTotalDuration){
            // The start time is wrapped into the music length by modulo. If the remainder lies in
            // the first half, start is moved to aTotalDuration minus the merged duration. Example:
            // aTotal 60, start 130 gives 10; 10 < 50, so with merged 20 the start becomes 40 and
            // dur 20. A remainder of 40 is kept, since 40 < 20 is false.
            var newTime :Long = activity.getStartTime() %aTotalDuration
            if(newTime < (aTotalDuration-newTime)){
                newTime = aTotalDuration-(ret?.muxterInfo?.mergeTotalDuration?:0)
            }
            val dur = aTotalDuration - newTime
            // The global audio clip plays the mp3 from newTime up to aTotalDuration.
            val globalAudioClip = MediaClipItem(
                mediaType = MediaType.AUDIO,
                path = activity.mMp3Path,
                duration = dur,
                startTime = newTime,
                endTime = aTotalDuration
            )

            activity.mIEditPlayer?.updateMusic(
                SourceType.GLOBAL_AUDIO, globalAudioClip
            )
            LogUtils.d(activity.TAG, "updateMusic startTime=${startTime} newStartTime=$newTime dur=$aTotalDuration dur-newStartTime=$dur")
        }

        // Requires chooseMaterialModel to be non-null; the !! throws otherwise.
        if(activity.chooseMaterialModel?.isAllArePictures()!!){
            val mediaClipItems: MutableList<MediaClipItem> = mutableListOf()
            ret?.muxterInfo?.allImageModelData?.forEach {
                // Each image model becomes an IMAGE clip spanning 0 to its own duration, carrying
                // its width and height.
                MediaClipItem(
                    mediaType = MediaType.IMAGE,
                    path = it.path,
                    startTime = 0,
                    endTime = it.duration,
                    duration = it.duration

                ).apply {
                    width = it.width
                    height = it.height
                    mediaClipItems.add(this)
                }
            }
            activity.mIEditPlayer?.updateImages(SourceType.MEDIA,mediaClipItems)
            // The type is overwritten to IMAGES so that drawType below receives the IMAGES index.
            ret?.type= CardPointType.IMAGES
            LogUtils.d("速率转换", "全是图片渲染:${mediaClipItems.size}")
        }else{
            when (ret?.type) {
                CardPointType.SKIP -> {
                    //添加跳转特效块视频
                    val medias: ArrayList<MediaClipItem> = arrayListOf()
                    // Each skip becomes a clip whose start and end are reset to its position on
                    // the whole timeline. Video items become CARD_POINT_VIDEO, while images and
                    // gifs become IMAGE; anything else stays VIDEO.
                    ret.skips?.forEach {
                        medias.add(
                            MediaClipItem(MediaType.VIDEO, it.albumMediaItem.path,
                                startTime = 0,
                                endTime = it.endTimeOfAll,
                                duration = it.albumMediaItem.duration).apply {
                                    width = it.albumMediaItem.width
                                    height = it.albumMediaItem.height
                                    startTime = it.startTimeOfAll
                                    endTime = it.endTimeOfAll
                                    if(it.albumMediaItem.isVideo()){
                                        mediaType = MediaType.CARD_POINT_VIDEO
                                    }
                                    if(it.albumMediaItem.isImage() || it.albumMediaItem.isGif()){
                                        mediaType = MediaType.IMAGE
                                    }
                            }
                        )
                    }
                    // The skip config is sent only when at least one clip was built.
                    if (medias.isNotEmpty()) {
                        activity.mIEditPlayer?.addSkipConfig(
                            SourceType.CARD_POINT_MEDIA,
                            medias
                        )
                    }
                }
                CardPointType.TEMPO,CardPointType.MUSIC->{
                    // For tempo and music, each non-video material is added as its own IMAGE track
                    // spanning its full duration, and the tempo config is applied afterwards.
                    activity.chooseMaterialModel?.videoMaterial?.forEach {
                        if(!it.isVideo()){
                            val mediaClipItem = MediaClipItem(
                                mediaType = MediaType.VIDEO,
                                path = it.path,
                                startTime = 0,
                                endTime = it.duration,
                                duration = it.duration,
                            ).apply {
                                mediaType = MediaType.IMAGE
                                startTime =0
                                endTime = it.duration
                            }
                            activity.mIEditPlayer?.updateTrack(SourceType.MEDIA,mediaClipItem)
                        }
                    }
                    activity.mIEditPlayer?.addTempoConfig(ret.tempos)
                    LogUtils.d("速率转换", "速率转换是否成功:$ret")
                }
                else -> {}
            }
        }

        // A null type draws with index 0, and the merged duration may be passed as null.
        activity.mIEditPlayer?.drawType(
            ret?.type?.index ?: 0,
            ret?.muxterInfo?.mergeTotalDuration
        )
        activity.mIEditPlayer?.start()
    }

    override fun onSelectTab(tab: CardPointType) {
        when (tab) {
            CardPointType.MUSIC -> {
                // Each of the three tabs re-switches the layout to that type with the current
                // material model and false; other types are ignored.
                activity.findViewById<CardPointFunLayout>(R.id.card_point_fun).let {
                    it.switchCardPointModel(
                        CardPointType.MUSIC,
                        activity.chooseMaterialModel,
                        false
                    )
                }
            }
            CardPointType.TEMPO -> {
                activity.findViewById<CardPointFunLayout>(R.id.card_point_fun).let {
                    it.switchCardPointModel(
                        CardPointType.TEMPO,
                        activity.chooseMaterialModel,
                        false
                    )
                }
            }
            CardPointType.SKIP -> {
                activity.findViewById<CardPointFunLayout>(R.id.card_point_fun).let {
                    it.switchCardPointModel(
                        CardPointType.SKIP,
                        activity.chooseMaterialModel,
                        false
                    )
                }
            }
            else -> {}
        }
    }

    override fun pause() {
        activity.mIEditPlayer?.pause()
        // Status 2 is reported on pause and release, and status 5 on resume, matching the value
        // used in prepare.
        activity.onPlayerStatus(2)
    }

    override fun resume() {
        activity.mIEditPlayer?.resume()
        activity.onPlayerStatus(5)
    }

    override fun release() {
        activity.mIEditPlayer?.release()
        activity.onPlayerStatus(2)
    }
}
