/*
 * Builds an FFmpeg argument string that mixes a video's own audio with extra audio tracks, each
 * delayed to its place on the timeline. cmd gets its tracks from buildAudio, which either reuses
 * the supplied demuxed results or runs demuxerAudio, then adds speech tracks through
 * appendTextSpeech. demuxerAudio and appendTextSpeech both walk createParts in order and add each
 * part's computed duration to a running start time, so every track carries an offset from the
 * start of the timeline. cmd then sorts the tracks, drops missing or empty files, and emits one
 * adelay filter per track feeding a single amix with the original audio as input 0.
 */
package com.cytelix.piaoquanvideoplus.videocreate.muxer.ffmpeg

import android.util.Log
import com.cytelix.core.muxer.MediaMuxerMediaTarget
import com.cytelix.core.utils.LogUtils
import com.cytelix.core.utils.VideoUitls
import com.cytelix.piaoquanvideoplus.util.FileUtils
import com.cytelix.piaoquanvideoplus.util.Utils
import com.cytelix.piaoquanvideoplus.videocreate.CreatePart
import com.cytelix.piaoquanvideoplus.videocreate.RecordPartVoice
import com.cytelix.piaoquanvideoplus.videocreate.muxer.VideoMp3ExtractTask
import com.cytelix.piaoquanvideoplus.videocreate.util.CreateUtil
import java.io.File
import java.util.concurrent.Executors
import java.util.concurrent.Future

/**
 * 1.录音语音对齐
 * 2.文字转语音对齐
 * 3.混合对齐
 */
class FFmpegMergeAudio(private val createParts: List<CreatePart>,private val demuxerAudioData:List<VideoMp3ExtractTask.VideoMp3Result>? = null) : FFmpegCmd() {

    /**
     * Chooses the branch in demuxerAudio: when true, each clip is demuxed inline through AVEditor;
     * when false, each clip becomes a VideoMp3ExtractTask on the executor.
     */
    private var isFFmpegCmd = false

    private fun buildAudio(): MutableList<VideoMp3ExtractTask.VideoMp3Result> {
        // A null or empty cache falls through to a fresh demux; only a non-empty list is reused.
        val videoMp3Results = if (demuxerAudioData != null&&demuxerAudioData.size>0) {//使用缓存数据
            LogUtils.d(TAG, "使用缓存 $demuxerAudioData")
            demuxerAudioData as MutableList
        } else {
            LogUtils.d(TAG, "重新解封装")
            demuxerAudio()
        }
        // Speech tracks go after the clip audio; order does not matter here because cmd sorts the
        // list before building filters.
        appendTextSpeech(videoMp3Results)
        // The summed duration is only logged, not returned.
        var totalLen = 0L
        for (videoMp3Result in videoMp3Results) {
            totalLen += VideoUitls.getDuration(videoMp3Result.path)
        }
        LogUtils.d(TAG, "Audio Duration=$totalLen")
        return videoMp3Results
    }

    /**
     * 将所有的mp4 解封装分离出mp3
     */
    fun demuxerAudio(muxerMediaTarget: MediaMuxerMediaTarget? = null): MutableList<VideoMp3ExtractTask.VideoMp3Result> {
        // One thread, so the extraction tasks run one after another in submit order.
        val executorService = Executors.newFixedThreadPool(1)
        val futures = mutableListOf<Future<VideoMp3ExtractTask.VideoMp3Result>>()
        // startTimestamp marks where the current part begins; partTimestamp advances item by item
        // inside it. Example: if the first part lasts 3000 and the second part's first item lasts
        // 2000, a video that is the second item of the second part starts at 5000.
        var startTimestamp = 0L
        val videoMp3Results = mutableListOf<VideoMp3ExtractTask.VideoMp3Result>()
        for (part in createParts) {
            var partTimestamp = startTimestamp
            for (mediaItemEntity in part.mediaItemEntities) {
                if (mediaItemEntity.isVideo()) {
                    try {
                        if (isFFmpegCmd) {
                            // nanoTime in the name keeps each output file distinct.
                            val outpath = FileUtils.getCreateVideoMp3OutputDir() + File.separator + "${System.nanoTime()}.mp3"
                            LogUtils.d(
                                TAG,
                                "处理音频的源数据:" + mediaItemEntity.toString()
                            )
                            val code = AVEditor.demuxer(
                                mediaItemEntity.path,
                                outpath,
                                AVEditor.Format.MP3,
                                mediaItemEntity.startTime.toInt(),
                                mediaItemEntity.endTime.toInt(),
                                Utils.range(mediaItemEntity.volume, 0f, 1f)
                            )
                            if (code == 1) {
                                LogUtils.d(TAG, "FFMPEG MP4 -> MP3 解封装失败 ${mediaItemEntity.path} output:$outpath")
                            }
                            LogUtils.d(
                                TAG,
                                "FFMPEG MP4 -> MP3  done ${mediaItemEntity.path} ~~~~~~~~~$outpath"
                            )
                            videoMp3Results.add(VideoMp3ExtractTask.VideoMp3Result(startTimestamp, outpath))
                        } else {
                            val task = VideoMp3ExtractTask(part, mediaItemEntity, partTimestamp, muxerMediaTarget)
                            val future = executorService.submit(task)
                            futures.add(future)
                        }
                    } catch (e: Exception) {
                        e.message?.let { LogUtils.e(TAG, it) }
                    }
                }
                partTimestamp += CreateUtil.getMediaRealDuration(part, mediaItemEntity)
            }
            startTimestamp += CreateUtil.calculatePartDuration(part)
        }
        if (!isFFmpegCmd) {
            // get() blocks until each task finishes, and results are read back in submit order; an
            // exception thrown inside a task surfaces here as an ExecutionException.
            for (future in futures) {
                val result = future.get()
                // Results with an empty path are left out.
                if (result.path.isNotEmpty()) {
                    videoMp3Results.add(result)
                }
            }
        }
        return videoMp3Results
    }

    /**
     * voiceSource 1 places each sentence back to back from the part's start, advancing by
     * voiceDuration. voiceSource 2 places the merged recording at the part's start, but only if
     * its file exists. Other values add nothing, yet the part's duration still advances the
     * offset.
     */
    private fun appendTextSpeech(videoMp3Results: MutableList<VideoMp3ExtractTask.VideoMp3Result>) {
        var startTimestamp = 0L
        for (createPart in createParts) {
            if (createPart.voiceSource == 1) {//文字转合成语音
                var partTimestamp = startTimestamp
                for (sentenceText in createPart.sentenceTexts) {
                    videoMp3Results.add(
                        VideoMp3ExtractTask.VideoMp3Result(
                            partTimestamp,
                            sentenceText.voicePath
                        )
                    )
                    partTimestamp += sentenceText.voiceDuration
                }
            } else if (createPart.voiceSource == 2) {
                val mergedVoice = createPart.recordMergedVoice
                if (mergedVoice != null) {
                    if (File(mergedVoice.path).exists()) {
                        videoMp3Results.add(
                            VideoMp3ExtractTask.VideoMp3Result(
                                startTimestamp,
                                mergedVoice.path
                            )
                        )
                    }
                }
            }
            startTimestamp += CreateUtil.calculatePartDuration(createPart)
        }
    }


    override fun cmd(inputPath: String, outputPath: String): String {
        mOnActionListener?.onProgress(0,"视频分离音频中",hashCode())
        var startTimestamp = 0L
        val videoMp3Results = buildAudio()
        LogUtils.e("ffmpeg","buildAudio done:$videoMp3Results")
        // With no tracks, the input path is returned instead of a command string, and progress
        // jumps to 100.
        if(videoMp3Results.isEmpty()){
            LogUtils.e("ffmpeg","buildAudio error inPath:$inputPath outPath:$outputPath")
            mOnActionListener?.onProgress(100,"视频分离音频中",hashCode())
            return inputPath
        }
        videoMp3Results.sort()
        //移除有问题的
        val iterator = videoMp3Results.iterator()
        val list: MutableList<RecordPartVoice> = ArrayList()
        while (iterator.hasNext()) {
            val result = iterator.next()
            LogUtils.d(TAG, "see merge audio=$result")
            // Tracks whose file is missing or has zero size are removed from videoMp3Results, so
            // they get no -i input or filter below.
            if (!File(result.path).exists() || FileUtils.getFileSize(result.path) <= 0) {
                iterator.remove()
            }
            list.add(RecordPartVoice(result.path,0L))
            startTimestamp += VideoUitls.getDuration(result.path)
        }

        // Input 0 is the video, so each track's FFmpeg input index is its list index plus one.
        val sb = StringBuffer("-i $inputPath")
        val sb_filter_complex = StringBuffer(" -filter_complex \"")
        val sb_amix = StringBuffer("[0]")
        for (i in videoMp3Results.indices) {
            val videoMp3Result = videoMp3Results[i]
            sb.append(" -i ${videoMp3Result.path}")
            var delay = videoMp3Result.startTimestamp
            Log.d(
                TAG, "videoDecoderHelper audio end deocde ,totalLen=" + startTimestamp +
                        " startTimestamp = " + videoMp3Result.startTimestamp + " duration=" + VideoUitls.getDuration(videoMp3Result.path) + " delay=" + delay
            )
            val index = i + 1
            sb_filter_complex.append("[${index}]")
            // The same delay is applied to both channels as "d|d"; adelay reads plain numbers as
            // milliseconds. Example: the second track starting at 3000 gives
            // "[2]adelay=3000|3000[aud2];".
            sb_filter_complex.append("adelay=$delay|$delay[aud$index];")
            sb_amix.append("[aud${index}]")
            LogUtils.d(TAG, "videoMp3Result$videoMp3Result")
        }

        // amix takes the track count plus the original audio. It scales each input down by the
        // number of inputs, so volume multiplies by that same count to restore the level. The
        // large dropout_transition keeps the level steady when a short track ends. With two tracks
        // this gives "[0][aud1][aud2]amix=3:dropout_transition=1000000,volume=3", and -c:v copy
        // keeps the video stream without re-encoding.
        var sb_result = sb.append(
            sb_filter_complex.append(
                sb_amix.append(
                    "amix=${videoMp3Results.size + 1}:dropout_transition=1000000,volume=${videoMp3Results.size + 1}\""
                )
            )
        ).append(" -c:v copy $outputPath").toString()
        return sb_result
    }

    override fun action(): String {
        return "_AudioMerge"
    }

    override fun progressName(): String {
        return "混音"
    }

}
