/*
 * Turns the audio of one media item into a standalone audio file that follows the item's trim and
 * fit settings, and returns its path tagged with the part start time. call() reads the source with
 * MediaExtractor and decodes each sample with MediaCodec. It then scales the PCM volume,
 * re-encodes to AAC and feeds a MediaMuxer whose file is created when the task is built. For items
 * with fitType 2 the trimmed range is replayed with shifted timestamps until the required duration
 * is filled. When decoding stalls or throws, it falls back to FFmpeg: it cuts the trimmed audio to
 * mp3, makes a silent video of the needed length and loops the cut over it. createTempMp3File
 * names every output and also overwrites outputPath, so the returned path is the file created
 * last.
 */
package com.cytelix.piaoquanvideoplus.videocreate.muxer

import android.media.AudioFormat
import android.media.AudioRecord
import android.media.MediaCodec
import android.media.MediaCodecInfo
import android.media.MediaExtractor
import android.media.MediaFormat
import android.media.MediaMuxer
import android.text.TextUtils
import android.util.Log
import com.arthenica.mobileffmpeg.FFmpeg
import com.cytelix.core.muxer.MediaMuxerMediaTarget
import com.cytelix.core.utils.LogUtils
import com.cytelix.core.utils.VideoUitls
import com.cytelix.piaoquanvideoplus.Constants
import com.cytelix.piaoquanvideoplus.bean.AVCmdList
import com.cytelix.piaoquanvideoplus.util.AudioUtils
import com.cytelix.piaoquanvideoplus.util.FileUtils
import com.cytelix.piaoquanvideoplus.util.Utils
import com.cytelix.piaoquanvideoplus.videocreate.CreatePart
import com.cytelix.piaoquanvideoplus.videocreate.bean.MediaItemEntity
import com.cytelix.piaoquanvideoplus.videocreate.media.MediaCodecSupport
import com.cytelix.piaoquanvideoplus.videocreate.muxer.ffmpeg.closeFFmpegLog
import com.cytelix.piaoquanvideoplus.videocreate.muxer.ffmpeg.openFFmpegLog
import com.cytelix.piaoquanvideoplus.videocreate.util.CreateUtil
import java.io.File
import java.nio.ByteBuffer
import java.util.concurrent.Callable

/**
 * Runs as a Callable. The muxer and its file are created at construction, and on the codec path
 * call() releases that muxer when it finishes.
 */
class VideoMp3ExtractTask(
    private val createPart: CreatePart,
    private val mediaItemEntity: MediaItemEntity,
    private val partStartTimestamp: Long,
    val muxerMediaTarget: MediaMuxerMediaTarget? = null
) : Callable<VideoMp3ExtractTask.VideoMp3Result> {

    /**
     * Result of one task. An empty path means no audio was produced; startTimestamp is the part
     * start passed to the task.
     */
    data class VideoMp3Result(val startTimestamp: Long, val path: String) : Comparable<VideoMp3Result> {

        init {
            LogUtils.d(LogUtils.TAG,"输出的音频：${toString()}")
        }

        /**
         * Orders results by startTimestamp ascending, so a sorted list follows part order. Path is
         * ignored, and equal starts compare as 0.
         */
        override fun compareTo(v2: VideoMp3Result): Int {
            return when {
                startTimestamp < v2.startTimestamp -> {
                    -1
                }
                startTimestamp > v2.startTimestamp -> {
                    1
                }
                else -> {
                    0
                }
            }
        }
    }

    private val TAG: String = "VideoMp3"
    /**
     * Must stay declared before muxer: the muxer initializer calls createTempMp3File, which writes
     * this field, and a later "" initializer would wipe that path.
     */
    private var outputPath: String = ""
    private val muxer: MediaMuxer = MediaMuxer(createTempMp3File(), MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4)

    private lateinit var mDecodeCodec: MediaCodec
    private lateinit var mEncodeCodec: MediaCodec
    private lateinit var mDecodeInputBuffer: Array<ByteBuffer>
    private lateinit var mDecodeOutputBuffer: Array<ByteBuffer>
    private lateinit var mEncodeInputBuffer: Array<ByteBuffer>
    private lateinit var mEncodeOutputBuffer: Array<ByteBuffer>

    /**
     * Stays -1 until the encoder reports its output format; encodeAudio then adds the track once.
     */
    private var audioTrackIndex = -1
    private var mEncodePts = 0L
    /**
     * Starts true so the first pass through the decode loop seeks to the trim start before reading
     * anything.
     */
    private var isReplay = true
    /**
     * Bit rate used when the source track format carries none.
     */
    private val mDefaultMaxBps = 65536
    /**
     * Codec dequeue timeout in microseconds, i.e. 1 ms.
     */
    internal val TIMEOUT_USEC = 1000L
    private var isFFmpegCmd = false

    override fun call(): VideoMp3Result {
        mEncodePts = 0
        val extractor = MediaExtractor()
        try {
        // Prefers the transcoded copy when one exists; otherwise it reads the original path.
        val path = mediaItemEntity.mAfterTranscodingPath ?: mediaItemEntity.path
        extractor.setDataSource(path)

        var audioFormat: MediaFormat? = null
        // Every audio track is selected, and the format kept is that of the last audio track
        // found.
        for (i in 0 until extractor.trackCount) {
            val formatTemp = extractor.getTrackFormat(i)
            val mimeTemp = formatTemp.getString(MediaFormat.KEY_MIME)
            if (mimeTemp.startsWith("audio")) {
                extractor.selectTrack(i)
                audioFormat = formatTemp
            }
        }
        // A source without audio yields an empty path rather than an error.
        if (audioFormat == null) {
            return VideoMp3Result(partStartTimestamp, "")
        }
        val mime = audioFormat.getString(MediaFormat.KEY_MIME)
        val sampleRate = audioFormat.getInteger(MediaFormat.KEY_SAMPLE_RATE)
        var bitRate = mDefaultMaxBps
        // If the format has no bit-rate key, getInteger throws and the 65536 default stays in
        // place.
        try {
            bitRate = audioFormat.getInteger(MediaFormat.KEY_BIT_RATE)
        } catch (e: Exception) {
            LogUtils.e(TAG, "audioFormat.getInteger(MediaFormat.KEY_BIT_RATE) ${e.message} $bitRate")
        }
        val channelCount = audioFormat.getInteger(MediaFormat.KEY_CHANNEL_COUNT)
        LogUtils.e(
            TAG,
            "设置decoder的音频格式是：$mime , sampleRate = $sampleRate , bitRate = $bitRate , channelCount = $channelCount , videoPath = $path"
        )

        mDecodeCodec = MediaCodec.createDecoderByType(mime)
        /**
         * configure
        (MediaFormat format,//解码的音频参数
        （1）Surface surface,//和Surface配置是否绑定，可通过SurfaceView来显示画面
        （2）MediaCrypto crypto,//用来配置密钥
        (3） 0 encode//配置解码方式
        */
        mDecodeCodec.configure(audioFormat, null, null, 0)
        /**
         * 启动
         */
        mDecodeCodec.start()

        mDecodeInputBuffer = mDecodeCodec.inputBuffers
        mDecodeOutputBuffer = mDecodeCodec.outputBuffers
        // PCM 16-bit minimum buffer for this rate; the encoder's max input size below is five
        // times this value.
        val encodeInputLength = AudioRecord.getMinBufferSize(
            sampleRate,
            channelCount,
            AudioFormat.ENCODING_PCM_16BIT
        )

        try {
            // The encoder is created only when isSupport returns non-null. A throw is only logged,
            // so the lateinit check below decides whether encoding can go on.
            MediaCodecSupport.isSupport(MediaCodecSupport.AAC_MIME)?.run {
                mEncodeCodec = MediaCodec.createEncoderByType(MediaCodecSupport.AAC_MIME)
            }
        } catch (e: Exception) {
            e.message?.run {
                LogUtils.d(TAG, this)
            }
        }

        // Without an AAC encoder the task gives up with an empty path; the finally block still
        // releases the decoder.
        if (!this::mEncodeCodec.isInitialized) {
            return VideoMp3Result(partStartTimestamp, "")
        }

        /**
         * 设置encoder的参数，然后启动
         * 注意：设置encoder参数时，MediaFormat.KEY_BIT_RATE 表示比特率（多少比特每秒），传入的需要是bitRate，不能是sampleBit
         */
        val encodeAudioFormat = MediaFormat.createAudioFormat(
            MediaCodecSupport.AAC_MIME,
            sampleRate,
            channelCount
        )
        encodeAudioFormat.setInteger(
            MediaFormat.KEY_AAC_PROFILE,
            MediaCodecInfo.CodecProfileLevel.AACObjectLC
        )
        encodeAudioFormat.setInteger(MediaFormat.KEY_BIT_RATE, bitRate)
        encodeAudioFormat.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, encodeInputLength * 5)

        mEncodeCodec.configure(encodeAudioFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE)
        mEncodeCodec.start()

        mEncodeInputBuffer = mEncodeCodec.inputBuffers
        mEncodeOutputBuffer = mEncodeCodec.outputBuffers

        //计算配置的声音时长--用于是否未满足需要的播放时长循环播放
        val duration = CreateUtil.getMediaRealDuration(createPart, mediaItemEntity) * 1000L//精度提高到微秒
        val seekStart = mediaItemEntity.startTime * 1000//精度提高到微秒
        // With no endTime set, the item's full duration marks the end of the usable range.
        val seekEndTimestamp = if (mediaItemEntity.endTime > 0) mediaItemEntity.endTime*1000 else mediaItemEntity.duration*1000
        // Length of one playback pass. Each replay shifts output timestamps by this much.
        val videoDuration = mediaItemEntity.getMediaDuration()*1000L

        // When isFFmpegCmd is set, the codec loop is skipped and the FFmpeg route is used
        // directly.
        if (isFFmpegCmd){
            return fixAudio()
        }else{
            var loopCount = 0//循环次数(用于计算换算为真正播放的时间戳，配合videoDuration用:O+1*T+2*T+...)
            var errorCount = 1//用于避免解码失败重复执行
            var lastPlayPtsOffset = 0L
            while (true) {

                // Each (re)start seeks to the sync sample at or before seekStart and flushes the
                // decoder so samples from the previous pass are dropped. It also fixes the
                // timestamp offset for this pass before loopCount is increased.
                if (isReplay) {
                    extractor.seekTo(seekStart, MediaExtractor.SEEK_TO_PREVIOUS_SYNC)//解析指定到对应的帧
                    val seekResultTime = extractor.sampleTime
                    mDecodeCodec.flush()//清空解码缓存
                    isReplay = false
                    // Example: with videoDuration 5,000,000 and loopCount 1, the second pass
                    // starts its output at 5,000,000.
                    lastPlayPtsOffset =  videoDuration * loopCount
                    Log.e(
                        TAG,
                        "loop replay loopCount = $loopCount seekResultTime = $seekResultTime , videoDuration =$videoDuration ,lastPlayPtsOffset =$lastPlayPtsOffset "
                    )
                    loopCount++
                }

                val inputIndex = mDecodeCodec.dequeueInputBuffer(TIMEOUT_USEC)//获取数据
                // errorCount is never reset, so after 1000 failed input dequeues in total the task
                // switches to the FFmpeg fallback.
                if (errorCount > 1000) {
                    return fixAudioDecode()
                }else if (inputIndex < 0) {
                    ++errorCount
                    LogUtils.d(TAG, "解码失败次数：$errorCount")
                    continue
                }

                val inputBuffer = mDecodeInputBuffer[inputIndex]
                inputBuffer.clear()
                //extractor.getSampleTime = 当前帧的时间戳
                val presentationTimeUs = extractor.sampleTime
                val decodeSize = extractor.readSampleData(inputBuffer,  0)//读取音频数据
                // A size of 0 or less means the extractor has no more samples; the else branch
                // handles looping or ends the loop.
                if (decodeSize > 0) {
                    try {
                        mDecodeCodec.queueInputBuffer(
                            inputIndex,
                            0,
                            decodeSize,
                            presentationTimeUs,
                            0
                        )//把数据传给解码器
                    } catch (e: Exception) {
                        e.printStackTrace()
                        LogUtils.e(TAG, "queueInputBuffer error:$e input:")
                        return fixAudioDecode()
                    }
                    // We have processed one audio frame
                    extractor.advance()//移动到视频文件的下一个地址

                    val outInfo = MediaCodec.BufferInfo()
                    // Only one output dequeue (1 ms) follows each queued input, so decoded frames
                    // are drained at the pace of the input.
                    val outIndex = mDecodeCodec.dequeueOutputBuffer(outInfo, TIMEOUT_USEC)
                    when (outIndex) {
                        MediaCodec.INFO_OUTPUT_FORMAT_CHANGED -> {
                        }
                        MediaCodec.INFO_TRY_AGAIN_LATER -> {
                        }
                        MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED -> {
                            mDecodeOutputBuffer = mDecodeCodec.outputBuffers//更新缓存
                        }
                        else -> {
                            // The range test uses the timestamp of the sample just queued.
                            // Anything before seekStart is released and skipped. Past
                            // seekEndTimestamp, a fitType 2 item replays from the start and any
                            // other item stops.
                            if (seekStart > presentationTimeUs || seekEndTimestamp < presentationTimeUs) {//说明换过一轮循环了
                                // release Output Buffer
                                if (presentationTimeUs<seekStart){
                                    Log.e(TAG, "pts = $presentationTimeUs , seekStart = $seekStart")
                                    mDecodeCodec.releaseOutputBuffer(outIndex, false)
                                    continue
                                }else if (presentationTimeUs > seekEndTimestamp){//播放到结束时间戳就break，防止死循环导致无法退出
                                    Log.e(TAG, "pts = $presentationTimeUs , seekEndTimestamp = $seekEndTimestamp")

                                    if (mediaItemEntity.fitType == 2){
                                        isReplay = true
                                        continue
                                    }
                                    break
                                } else {
                                    continue
                                }
                            }
                            // Maps source time to output time. With an offset of 5,000,000, pts
                            // 1,500,000 and seekStart 1,000,000, the result is 5,500,000.
                            val realPresentationTimeUs = lastPlayPtsOffset + (presentationTimeUs - seekStart)
                            // Stops once output would pass the required duration, which also ends
                            // looped items.
                            if (realPresentationTimeUs > duration) {
                                Log.e(
                                    TAG,
                                    "encodeData break == realPresentationTimeUs = $realPresentationTimeUs , duration = $duration"
                                )
                                break
                            }

                            // Copies exactly the valid region (offset to offset+size) of the
                            // decoder buffer before it is released.
                            val temp = ByteArray(outInfo.size)
                            val decodeOutputBuffer = mDecodeOutputBuffer[outIndex]
                            decodeOutputBuffer.position(outInfo.offset)
                            decodeOutputBuffer.limit(outInfo.offset + outInfo.size)
                            decodeOutputBuffer.get(temp)
                            try {
                                encodeAudio(temp, realPresentationTimeUs)
                                // release Output Buffer
                                mDecodeCodec.releaseOutputBuffer(outIndex, false)
                            }catch (e:Exception){
                                e.message?.run {
                                    LogUtils.e(TAG, "encodeAudio=" + this)
                                }
                                // An encoder failure abandons the codec output and rebuilds the
                                // audio through FFmpeg.
                                return fixAudioDecode()
                            }
                        }
                    }
                } else {
                    Log.e(TAG, "encode audio end")
                    // Example: duration 12,000,000 and videoDuration 5,000,000. After pass 1 (5 s
                    // < 12 s) and pass 2 (10 s < 12 s) it replays again; after pass 3 (15 s) it
                    // stops.
                    if (mediaItemEntity.fitType == 2 && loopCount * videoDuration < duration) {
                        isReplay = true
                        continue
                    }
                    break
                }
            }
        }

        // Reached only by breaking out of the codec loop. outputPath here still names the muxer's
        // file.
        muxer.release()
        LogUtils.d(TAG, " done ~~~~~~~~~$outputPath")

        return VideoMp3Result(partStartTimestamp, outputPath)
        } finally {
            // Runs on every exit, including early returns and the FFmpeg fallback. In the fallback
            // the codecs stay allocated until FFmpeg finishes.
            if (this::mEncodeCodec.isInitialized) mEncodeCodec.release()
            if (this::mDecodeCodec.isInitialized) mDecodeCodec.release()
            extractor.release()
        }
    }

    /**
     * 修复音频
     */
    fun fixAudio(): VideoMp3Result {
        // Integer division to seconds: 12,500 ms gives 12.
        val duration = CreateUtil.getMediaRealDuration(createPart, mediaItemEntity) / 1000//换算为秒
        openFFmpegLog()
        val clipAudio = clipAudio(0)
        LogUtils.d(TAG, "修复音频---clipAudio-- $clipAudio ${mediaItemEntity.path}")
        val genCompletedVideo = generateVideo(duration, 0)
        LogUtils.d(TAG, "修复音频---genDefaultVideo-$duration- $genCompletedVideo ${mediaItemEntity.path}")
        val loopAudio = generateAudio(genCompletedVideo, clipAudio, duration, 0)
        LogUtils.d(TAG, "修复音频---getLoopAudio-$duration- ${loopAudio} ${mediaItemEntity.path}")
        // Succeeds only if the looped file was actually written; otherwise the result carries an
        // empty path.
        return if (TextUtils.isEmpty(loopAudio) || !File(loopAudio).exists()) {
            closeFFmpegLog()
            VideoMp3Result(partStartTimestamp, "")
        } else VideoMp3Result(partStartTimestamp, loopAudio)
    }

    //生成需要长度的音频--通过给定视频文件
    private fun generateAudio(videoPath:String,addAudio:String,duration: Int, reCount: Int): String {
        // Recursion stops after four attempts (reCount 0 to 3). Either input missing also yields
        // an empty string.
        if (reCount> 3) return ""
        if (TextUtils.isEmpty(videoPath) || !File(videoPath).exists()
            || TextUtils.isEmpty(addAudio) || !File(addAudio).exists()){
            return ""
        }

        val output = createTempMp3File()
        // -stream_loop -1 repeats the audio input without end, and -t cuts the output to duration
        // seconds; the video input only provides the length.
        val loopCmd = "-an -i $videoPath -stream_loop -1 -i $addAudio -vn -t $duration -y $output"
        val rc = FFmpeg.execute(loopCmd)
        return if (rc == 0) {
            LogUtils.d(
                TAG,
                "generateAudio 修复音频 $rc $duration 音频时长" + VideoUitls.getDuration(output) / 1000000 + " $output"
            )
            // Duration is divided by 1,000,000 and padded by one, so 11,400,000 becomes 12 and
            // passes a 12-second target. A shorter result triggers another attempt.
            val dura = VideoUitls.getDuration(output) / 1000000 + 1
            if (dura < duration) {
                generateAudio(videoPath,addAudio,duration, reCount + 1)
            } else {
                output
            }
        } else if (rc == 255) {
            // Exit code 255 is retried with the next count; any other nonzero code gives up.
            generateAudio(videoPath,addAudio,duration, reCount + 1)
        } else {
            ""
        }
    }

    //生成指定时长的黑屏静音视频文件
    private fun generateVideo(duration: Int, reCount: Int): String {
        if (reCount> 3) return ""
        val outputPath = createTempMp3File("mp4")
        // Builds a 1 fps black 100x100 video with silent stereo 44100 Hz audio, lasting duration
        // seconds.
        val mCmdList = "-f lavfi -i color=size=100x100:rate=1:color=black -f lavfi -i anullsrc=channel_layout=stereo:sample_rate=44100 -t $duration $outputPath"
        val rc = FFmpeg.execute(mCmdList)
        LogUtils.d(TAG, "generateVideo 修复音频 $rc")
        return if (rc == 0) {
            outputPath
        } else if (rc == 255) {
            generateVideo(duration, reCount + 1)
        } else {
            ""
        }
    }

    //裁剪视频指定真实音频
    fun clipAudio(reCount: Int): String {
        if (reCount> 3) return ""
        // Length of the original path in whole seconds. The cut below reads the original path, not
        // the transcoded one.
        val videoDuration = VideoUitls.getDuration(mediaItemEntity.path) / 1000000
        val toDouble = mediaItemEntity.startTime / 1000f
        var endTime = if (mediaItemEntity.endTime/1000f == 0f) videoDuration.toFloat() else mediaItemEntity.endTime/1000f
        val sec = videoDuration.toFloat()
        // Clamps the span to the video length. For example, a start of 3 s, an end of 20 s and a
        // 10 s video give an end of 13 s.
        endTime = if (endTime - toDouble > sec) toDouble + sec else endTime
        LogUtils.d(
            TAG,
            "VideoMp3Result-----${mediaItemEntity.toString()} ${Utils.toDataFormat(toDouble.toLong()*1000)} ${Utils.toDataFormat(endTime.toLong()*1000)}"
        )
        val mCmdList: AVCmdList = AVCmdList()
        // Deletes and recreates whichever file outputPath names at this moment; on the first
        // fallback call that is the muxer's file.
        FileUtils.deleteOldFileAndCreateFile(outputPath)
        val output = createTempMp3File()
        // The start is truncated to whole seconds before formatting, so 2.7 s is passed as 2000.
        // The -t span keeps its fraction.
        mCmdList.append("-ss").append(Utils.toDataFormat(toDouble.toLong()*1000))
            .append("-t").append(endTime - toDouble)
        .append("-accurate_seek").append("-i").append(mediaItemEntity.path)
        .append("-vn").append("-c:a").append("libmp3lame").append(output)
        val rc: Int = FFmpeg.execute(mCmdList.toTypedArray())
        LogUtils.d(
            TAG,
            "clipAudio 修复音频 $rc   ${mCmdList.toTypedArray().contentToString()}"
        )
        // Same retry rule as the other FFmpeg steps: 0 returns the file, 255 retries, anything
        // else returns empty.
        return if (rc == 0) output else if (rc == 255) clipAudio( reCount + 1) else ""
    }

    private fun fixAudioDecode(): VideoMp3Result {
        return fixAudio()
    }

    private fun encodeAudio(temp: ByteArray, presentationTimeUs: Long) {
        val pcmChunk = changePcmVoluem(temp)
        // An empty chunk after volume scaling is neither queued nor drained.
        if (pcmChunk.isEmpty()) return
        var inputIndex = 0
        try {
            inputIndex = mEncodeCodec.dequeueInputBuffer(TIMEOUT_USEC)
        }catch (e:Exception){
            LogUtils.d(TAG, "dequeueInputBuffer dequeueInputBuffer:" + e.message)
            return
        }
        // When no input buffer is free within 1 ms the chunk is dropped, but pending output is
        // still drained below.
        if (inputIndex >= 0) {
            val inputBuffer = mEncodeInputBuffer[inputIndex]
            inputBuffer.clear()
            inputBuffer.put(pcmChunk)
            mEncodeCodec.queueInputBuffer(
                inputIndex,
                0,
                pcmChunk.size,
                presentationTimeUs,
                0
            )
        }

        val bufferInfo = MediaCodec.BufferInfo()
        // Non-blocking drain: loops until the encoder reports nothing ready, writing each encoded
        // buffer as it appears.
        loop@ while (true) {
            val outIndex = mEncodeCodec.dequeueOutputBuffer(bufferInfo, 0)
            when (outIndex) {
                MediaCodec.INFO_TRY_AGAIN_LATER -> {
                    break@loop
                }
                MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED -> {
                    mEncodeOutputBuffer = mEncodeCodec.outputBuffers//更新缓存
                }
                MediaCodec.INFO_OUTPUT_FORMAT_CHANGED -> {
                    // The muxer needs its track added and start called before writeSampleData; the
                    // format-change event comes before the first encoded data.
                    if (audioTrackIndex < 0) {
                        val newFormat = mEncodeCodec.outputFormat
                        audioTrackIndex = muxer.addTrack(newFormat)//音频轨道
                        muxer.start()
                    }
                }
                else -> {
                    val outputBuffer = mEncodeOutputBuffer[outIndex]
                    val outSize = bufferInfo.size
                    outputBuffer.position(bufferInfo.offset)
                    outputBuffer.limit(bufferInfo.offset + outSize)
                    // Writes only the valid region, set by position and limit, to the single audio
                    // track.
                    muxer.writeSampleData(audioTrackIndex, outputBuffer, bufferInfo)
                    mEncodeCodec.releaseOutputBuffer(outIndex, false)
                }
            }
        }

    }

    private fun changePcmVoluem(pcmChunk: ByteArray) : ByteArray{
        var pcmChunkTemp = pcmChunk
        val voluem = mediaItemEntity.volume//音量大小
        LogUtils.d(TAG, "音量：$voluem")
        // A negative volume leaves the PCM untouched; otherwise the volume is clamped to 0..1
        // before scaling.
        if (voluem >= 0) {
            pcmChunkTemp = pcmChunk.let {
                AudioUtils.adjustmentVolume(
                    it,
                    it.size,
                    Utils.range(voluem, 0f, 1f)
                )
            }
        }
        return pcmChunkTemp
    }

    private fun getCustomPts(): Long {
        // The factor 0 makes the increment 0, so the result stays at mEncodePts × 1000, and call()
        // resets mEncodePts to 0.
        mEncodePts += (44100 / Constants.AVMUXER_FPS * 0).toLong()
        return mEncodePts * 1000
    }

    /**
     * Names the file by System.nanoTime plus the extension in the mp3 output dir, and stores that
     * path in outputPath as a side effect.
     */
    private fun createTempMp3File(format: String = "mp3"): String {
        val mp3File =
            System.nanoTime().toString() + "." + format
        outputPath = FileUtils.getCreateVideoMp3OutputDir() + File.separator + mp3File
        return outputPath
    }
}
