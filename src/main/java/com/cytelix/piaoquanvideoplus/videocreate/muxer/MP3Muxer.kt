/*
 * Merges a list of recorded voice parts into one new mp3 and reports the outcome through a
 * callback that receives a success flag and a path. asyncMergeAudio stores the list and callback,
 * then picks a strategy on a child thread from selectedMergeType. Type 1 runs an ffmpeg concat
 * with stream copy, and type 3 appends raw samples through JavaMp3Merge. Type 2 decodes the parts
 * one at a time, and the decoder callbacks drive that chain. Any other value, including null,
 * starts no merge and never calls back.
 */
package com.cytelix.piaoquanvideoplus.videocreate.muxer

import com.arthenica.mobileffmpeg.Config
import com.arthenica.mobileffmpeg.FFmpeg
import com.cytelix.core.utils.LogUtils
import com.cytelix.piaoquanvideoplus.Constants
import com.cytelix.piaoquanvideoplus.util.FileUtils
import com.cytelix.piaoquanvideoplus.util.ThreadUtils
import com.cytelix.piaoquanvideoplus.videocreate.RecordPartVoice
import com.cytelix.piaoquanvideoplus.videocreate.codec.decode.MP3Decoder
import com.cytelix.piaoquanvideoplus.videocreate.codec.encode.IMP3Encoder
import com.cytelix.piaoquanvideoplus.videocreate.codec.encode.NativeMP3Encoder
import com.cytelix.piaoquanvideoplus.videocreate.muxer.ffmpeg.closeFFmpegLog
import com.cytelix.piaoquanvideoplus.videocreate.muxer.ffmpeg.openFFmpegLog

import java.io.File
import java.util.concurrent.CopyOnWriteArrayList

class MP3Muxer : IMP3Muxer, MP3Decoder.IDecodeCallback {
    /**
     * Holds the parts being merged; type 2 walks this list by index.
     */
    private var mMergeRes: CopyOnWriteArrayList<RecordPartVoice>? = null
    private var mMP3Decoder: MP3Decoder?= null
    private var mMergePath: String = ""
    private var mMp3Encoder : IMP3Encoder ? = NativeMP3Encoder()
    private var TAG = javaClass.simpleName
    private var callback: ((success: Boolean, resultPath: String) -> Unit)? =
        null
    /**
     * Index of the part currently being decoded in type 2; onComplete advances it.
     */
    private var mCurIndex = 0

    /**
     * The current time in milliseconds in the name gives each merge a new file.
     */
    private fun createMergeMp3(): String {
        return FileUtils.getCreateRecordMp3OutputDir() + File.separator + "merge_" + System.currentTimeMillis()  + ".mp3"
    }

    override fun asyncMergeAudio(
        selectedMergeType: Int?,
        mp3Lists: CopyOnWriteArrayList<RecordPartVoice>,
        callback: (success: Boolean, resultPath: String) -> Unit
    ) {
        mMergePath = createMergeMp3()
        this.callback = callback
        mMergeRes = mp3Lists
        ThreadUtils.runChildThread {
            if (selectedMergeType == 1) {
                // concatenate the parts with ffmpeg without re-encoding
                val builder = StringBuffer()
                builder.append(" -i ")
                builder.append(" 'concat:")
                // For parts a.mp3 and b.mp3, the command becomes " -i  'concat:a.mp3|b.mp3' -c:a
                // copy " followed by the merge path.
                for (i in mp3Lists.indices){
                    builder.append(mp3Lists[i].path)
                    if (i != mp3Lists.size - 1){
                        builder.append("|")
                    }
                }
                builder.append("' -c:a copy ")
                builder.append(mMergePath)
                openFFmpegLog()
                LogUtils.d(TAG, "mergeAudio cmd:${builder.toString()}")
                val executeRes = FFmpeg.execute(builder.toString())
                closeFFmpegLog()
                // Only ffmpeg's success code counts; any other code reports false with an empty
                // path.
                if (executeRes == Config.RETURN_CODE_SUCCESS) {
                    callback(true, mMergePath)
                }else{
                    callback(false, "")
                }
            }else if (selectedMergeType == 3) {
                // append the raw audio samples of every part to one file
                print()
                JavaMp3Merge.mergeMP3Files(mp3Lists, mMergePath)
                print()
                // Reports true as soon as mergeMP3Files returns.
                callback(true, mMergePath)
            }else if (selectedMergeType == 2) {
                // decode every part and re-encode it into one mp3
                mMp3Encoder?.init(mMergePath, Constants.AUDIO_SAMPLE_RATE, 1 ,2)
                asyncMerge(0)
            }
        }
    }

    fun print() {
        LogUtils.d(TAG, "------")
    }

    /**
     * With two parts the flow is asyncMerge(0), onComplete, asyncMerge(1), onComplete,
     * asyncMerge(2); the last call releases the encoder and reports the path. A null list counts
     * as size 0.
     */
    private fun asyncMerge(index: Int) {
        if (index >= (mMergeRes?.size ?: 0)) {
            mMp3Encoder?.release()
            callback?.let { it(true, mMergePath) }
            LogUtils.d(TAG, "merge succeed ${mMergePath}")
            return
        }
        mCurIndex = index
        mMergeRes?.let {
            val partVoice = it[index]
            if (null != partVoice) {
                // Each part gets a new decoder that calls back into this muxer and is queued on
                // ThreadUtils under the part's string form.
                mMP3Decoder = MP3Decoder(partVoice.path)
                mMP3Decoder?.setDecodeCallback(this)
                ThreadUtils.addTask(partVoice.toString(), mMP3Decoder!!)
            }
        }
    }

    override fun onStart(mSampleRate: Int, mChannels: Int, mPCMEncodeBit: Int) {
        LogUtils.d(TAG, "sampleRate:${mSampleRate} Channels:${mChannels} bit:${mPCMEncodeBit}")
    }

    /**
     * Stops any running decoder, exits the pool keyed by this muxer's string form and deletes the
     * merged file, even if it was already completed.
     */
    fun exit(){
        mMP3Decoder?.stop()
        if (null != mMP3Decoder) {
            ThreadUtils.exitThreadPool(toString())
        }
        if (mMergePath.isNotEmpty() && File(mMergePath).exists()) {
            File(mMergePath).delete()
        }
    }

    /**
     * Each decoded PCM chunk goes straight to the shared encoder, so parts are encoded in decode
     * order.
     */
    override fun onData(data: ByteArray) {
        mMp3Encoder?.encode(data)
    }

    /**
     * Advances to the next part only after the current one finishes decoding, which keeps parts in
     * list order.
     */
    override fun onComplete(filePath: String) {
        mCurIndex += 1
        LogUtils.d(TAG, "onComplete:${filePath} ${mCurIndex}")
        asyncMerge(mCurIndex)
    }
}
