/*
 * Builds the audio track for a video on its own thread. doStart extracts each part's audio with
 * FFmpegMergeAudio.demuxerAudio and renders a black, silent base clip as long as the parts. That
 * clip is padded by 3 seconds when background music or voice merging applies. It then passes
 * through the FFmpegCmd steps in mFfmpengCmdExecutors, each taking the previous step's output path
 * as input. mOutputPath is set only when the base clip succeeds and no cancel intervened, and
 * readers should read it after the latch is counted down.
 */
package com.cytelix.piaoquanvideoplus.videocreate.muxer

import com.arthenica.mobileffmpeg.Config
import com.arthenica.mobileffmpeg.FFmpeg
import com.cytelix.core.utils.LogUtils
import com.cytelix.core.utils.VideoUitls
import com.cytelix.piaoquanvideoplus.Constants
import com.cytelix.piaoquanvideoplus.util.FileUtils
import com.cytelix.piaoquanvideoplus.videocreate.CreatePart
import com.cytelix.piaoquanvideoplus.videocreate.bean.BgMusicBean
import com.cytelix.piaoquanvideoplus.videocreate.muxer.ffmpeg.FFmpegAddBgMusicAudio
import com.cytelix.piaoquanvideoplus.videocreate.muxer.ffmpeg.FFmpegCmd
import com.cytelix.piaoquanvideoplus.videocreate.muxer.ffmpeg.FFmpegEnlargeAudio
import com.cytelix.piaoquanvideoplus.videocreate.muxer.ffmpeg.FFmpegMergeAudio
import com.cytelix.piaoquanvideoplus.videocreate.muxer.ffmpeg.FFmpegVolumeDetect
import com.cytelix.piaoquanvideoplus.videocreate.util.CreateUtil
import java.io.File
import java.util.concurrent.CountDownLatch

class AudioMuxer(
        private val createParts: List<CreatePart>,
        private val bgMusicBean: BgMusicBean?,
        private val countDownLatch: CountDownLatch
) : Thread("AudioMuxer") {

    private val TAG = javaClass.simpleName

    /**
     * Written by cancel() from another thread and read between steps, so it is volatile; once set,
     * doStart and ffmpegHandleAudio stop before their next ffmpeg call.
     */
    @Volatile
    private var canceled: Boolean = false
    private var mCacheAudioDatas: MutableList<VideoMp3ExtractTask.VideoMp3Result>? = null
    /**
     * Steps run in insertion order: the voice merge, if any, comes before the background music.
     */
    private val mFfmpengCmdExecutors: MutableList<FFmpegCmd> = arrayListOf()

    /**
     * 音频合成输出地址
     */
    var mOutputPath: String? = null

    override fun run() {
        super.run()
        try {
            doStart()
        } catch (e: InterruptedException) {
            doStop()
        } catch (e: Exception) {
            doStop()
        } finally {
            // Counted down in finally so a cancel or any exception still releases the waiting
            // thread; mOutputPath then keeps whatever value it had.
            countDownLatch.countDown()
        }
    }

    private fun doStop() {
        canceled = true
        mCacheAudioDatas?.clear()
        mFfmpengCmdExecutors.clear()
    }
    private fun doStart() {

        if (createParts == null) return
        // Padding in seconds added to the base clip. For 12000 ms of parts with background music,
        // the base clip is asked for 12 + 3 = 15 seconds.
        val defAudioLength = if (hasBgMusic() || hasVoiceMerge()) 3f else 0f
        val startTime = System.currentTimeMillis()
        LogUtils.d(TAG, "audioDemuxer 解封装开始")
        // 先提取各个片段的音频，最后再合
        val mAudioDemuxer = FFmpegMergeAudio(createParts)
        mCacheAudioDatas = mAudioDemuxer.demuxerAudio()

        //片段总时长
        val mediaPartsDuration = CreateUtil.calculatePartsDuration(createParts)
        var mCacheAudioDuration = 0L
        mCacheAudioDatas?.forEach {
            mCacheAudioDuration += VideoUitls.getDuration(it.path)
        }
        LogUtils.d(TAG, "音频解码后的时长:${mCacheAudioDuration} 段落时长：${mediaPartsDuration}")
        if (mediaPartsDuration > 0) {
            if (canceled) return
            // The base is a black 100x100, 1 fps video (libx264 baseline, no B-frames) with silent
            // 44.1 kHz stereo audio; every ffmpeg step below builds on it.
            val audioEmptyTempPath = createTempFile("mp4")
            //生成空音频
            val generateEmptyResult = FFmpeg.execute("-f lavfi -i color=size=100x100:rate=1:color=black -f lavfi -i anullsrc=channel_layout=stereo:sample_rate=44100 ${Constants.CODEC_LIBX264} -t ${mediaPartsDuration / 1000 + defAudioLength} ${audioEmptyTempPath}")
            LogUtils.d(TAG, "生成空包 $generateEmptyResult")
            // On failure or cancel, mOutputPath stays null and CreateVideoMuxer keeps the video
            // without this audio.
            if (generateEmptyResult !== Config.RETURN_CODE_SUCCESS || canceled) {
                //不能在这里释放资源
                return
            }
            //返回输出地址
            mOutputPath = ffmpegHandleAudio(audioEmptyTempPath)
            LogUtils.d(TAG, "audioDemuxer 音频解封装耗时----：${System.currentTimeMillis() - startTime}ms 路径=$audioEmptyTempPath 音频解封装处理是否成功=${if (generateEmptyResult === Config.RETURN_CODE_SUCCESS) true else false}")
        }
    }

    /**
     * Returns inputPath unchanged when no step was queued. A volume read by an FFmpegVolumeDetect
     * step is handed to a later FFmpegEnlargeAudio step, but only when it is above zero.
     */
    private fun ffmpegHandleAudio(inputPath: String): String? {
        var mOut = inputPath
        if (hasVoiceMerge()) {
            mFfmpengCmdExecutors.add(FFmpegMergeAudio(createParts, mCacheAudioDatas))
        }
        if (hasBgMusic()) {
            mFfmpengCmdExecutors.add(FFmpegAddBgMusicAudio(bgMusicBean))
        }
        var mPartMaxVolume = -1f
        if (!mFfmpengCmdExecutors.isNullOrEmpty()) {
            mFfmpengCmdExecutors.forEach {
                // return@forEach skips just this step; later iterations see the same flag and skip
                // too, so mOut keeps the last finished output.
                if (canceled) return@forEach
                it.setInputPath(mOut)
                if (it is FFmpegEnlargeAudio && mPartMaxVolume > 0)
                    it.setEnlargeDB(mPartMaxVolume)
                mOut = it.doCmd()
                if (it is FFmpegVolumeDetect) {
                    mPartMaxVolume = it.getVolume()
                }
            }
        }
        return mOut
    }

    private fun hasBgMusic() = bgMusicBean != null
    /**
     * True when any part has a nonzero voiceSource or holds a video item; a part with a null item
     * list counts as false.
     */
    private fun hasVoiceMerge() = createParts.any { it.voiceSource != 0 || it.mediaItemEntities?.any { it.isVideo() } ?: false }

    /**
     * Names the file by System.nanoTime() inside the create-video mp3 output dir; doStart passes
     * "mp4" for the base clip.
     */
    private fun createTempFile(format: String = "mp3"): String {
        val tempFileName = "${System.nanoTime()}.${format}"
        return "${FileUtils.getCreateVideoMp3OutputDir()}${File.separator}${tempFileName}"
    }

    fun cancel() {
        doStop()
    }
}
