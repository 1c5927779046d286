/*
 * Encodes 16-bit PCM into an MP3 file through a native LAME binding and cleans each chunk on the
 * way. init must run first. It opens the output stream and the LAME encoder, sets up a BufferSlice
 * that regroups input into 20 ms slices, and creates WebRTC noise suppression. On success it sets
 * mInitSuccess, which gates every encode and release call. encode(ShortArray) feeds samples into
 * the slicer, whose callback boosts, denoises, encodes and appends each slice to the file. release
 * writes LAME's flushed bytes, closes the file and frees the native objects; after that, encode
 * calls are ignored until init runs again.
 */
package com.cytelix.piaoquanvideoplus.videocreate.codec.encode

import android.util.Log
import com.cytelix.core.audio.AudioUtils
import com.cytelix.core.jni.MP3lameJni
import com.cytelix.core.jni.UtilsJni
import com.cytelix.core.jni.WebRtcJni
import com.cytelix.core.utils.BufferSlice
import com.cytelix.core.utils.LogUtils
import com.cytelix.core.utils.Ticker
import com.cytelix.piaoquanvideoplus.util.FileUtils
import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException

/**
 * pcm编码为mp3
 *
 */
class NativeMP3Encoder : IMP3Encoder {
    private var TAG = this.javaClass.simpleName
    var micLevelIn = 0
    var mSampleRate = AudioUtils.SAMPLE_RATE_IN_HZ
    /**
     * Private and never set to true in this class. When true, init and encode also dump the
     * boosted and the denoised PCM into old.pcm and new.pcm.
     */
    private var isTestPCM = false
    /**
     * Slice length in milliseconds. It sets the BufferSlice size and is also the frame length
     * passed to noise suppression.
     */
    val PCM_SLICE_MS = 20
    var mInitSuccess: Boolean = false
    var file: FileOutputStream? = null
    private var oldPcm: FileOutputStream? = null
    private var newPcm: FileOutputStream? = null
    var mMP3lameJni: MP3lameJni? = null
    val PCM_UTILS = UtilsJni()
    var bufferSlice: BufferSlice? = null
    var vad: WebRtcJni.WebRtcVad = WebRtcJni.WebRtcVad(2)
    var mNs: WebRtcJni.WebRtcNs? = null
    var mAgc: WebRtcJni.WebRtcAgc? = null

    /**
     * result is set to 0 when opening the output file throws; init then returns -1 and
     * mInitSuccess stays false.
     */
    override fun init(outPath: String, sampleRate: Int, channels: Int, bitRate: Int): Int {
        var result = 1
        micLevelIn = 0;
        mSampleRate = sampleRate
        mMP3lameJni = MP3lameJni(sampleRate, channels, sampleRate, bitRate, 0)
        FileUtils.deleteOldFileAndCreateFile(outPath)
        try {
            // Restarts the ticker that encode reads for slice timestamps and for the 800 startup
            // window.
            Ticker.Instance().resetTime()
            file = FileOutputStream(outPath)
            if (isTestPCM) {
                val pcmPath = FileUtils.getTempSpeechDir() + File.separator + "old.pcm"
                val newPcmPath = FileUtils.getTempSpeechDir() + File.separator + "new.pcm"
                FileUtils.deleteOldFileAndCreateFile(pcmPath)
                FileUtils.deleteOldFileAndCreateFile(newPcmPath)
                oldPcm = FileOutputStream(pcmPath)
                newPcm = FileOutputStream(newPcmPath)
            }

            // Samples per 20 ms slice: at 44100 Hz, 44100 * 20 / 1000 = 882; at 16000 Hz, 320.
            bufferSlice = BufferSlice(sampleRate * PCM_SLICE_MS / 1000);
            mNs = WebRtcJni.WebRtcNs(sampleRate, 1);
            mAgc = WebRtcJni.WebRtcAgc(0, 255, 2, sampleRate);
            mAgc?.setConfig(3, 20, true)
        } catch (e: FileNotFoundException) {
            e.printStackTrace()
            result = 0
            mMP3lameJni?.release()
        }
        mInitSuccess = result != 0

        return if (result == 0) -1 else result
    }

    override fun getDB(byteArray: ByteArray): Int {
        return PCM_UTILS.getPcmDB_bytes(byteArray, byteArray.size)
    }
    override fun getDB(shortArray: ShortArray): Int {
        return PCM_UTILS.getPcmDB_shorts(shortArray, shortArray.size)
    }

    override fun encode(byteArray: ByteArray) {
        if (mInitSuccess) {
            try {
                com.cytelix.piaoquanvideoplus.util.AudioUtils.bytesToShorts(byteArray)
            } catch (e: Exception) {
                e.message?.let { LogUtils.d(TAG, it) }
            }
        }
    }


    override fun encode(shortArray: ShortArray) {
        if (mInitSuccess) {
            val recordTime = Ticker.Instance().elapsedTime()
            // The duration argument is the chunk length in ms, using integer division: 1024
            // samples at 44100 Hz give 1024 * 1000 / 44100 = 23. The callback receives the slices
            // regrouped by BufferSlice, and each slice is handled below on its own.
            bufferSlice?.input(shortArray, shortArray.size, recordTime.toInt(), shortArray.size * 1000 / mSampleRate, object : BufferSlice.ISliceOutput {
                override fun onOutput(datas: ShortArray, orienTime: Int) {
                    val slice_copy = ShortArray(datas.size)
                    System.arraycopy(datas, 0, slice_copy, 0, datas.size) //重新拷贝给 vad 使用
                    // The VAD result is only logged. It does not decide whether the slice is
                    // encoded.
                    val process = vad.process(mSampleRate, slice_copy, false)
                    LogUtils.d(TAG, "是否有声音 = $process${slice_copy.size}")
                    // Each slice is dropped until the ticker's elapsed time passes 800 since init,
                    // so the start of the recording never reaches the file.
                    if (Ticker.Instance().elapsedTime() <= 800) {
                        LogUtils.d(TAG, "没有声音  将不做处理 process = $process${shortArray.size}")
                        return
                    }
                    Log.d(TAG, "初始化 micLevelIn=$micLevelIn $orienTime")
                    // Applies a gain of 8.0 to datas in place before denoising, so old.pcm already
                    // holds the boosted samples.
                    PCM_UTILS.adjustmentVolume(datas, datas.size, 8.0f)
                    if (isTestPCM) {
                        oldPcm?.write(com.cytelix.piaoquanvideoplus.util.AudioUtils.shortsToBytes(datas))
                    }
                    val newDatas = mNs?.process(datas, PCM_SLICE_MS)
                    if (isTestPCM) {
                        newPcm?.write(com.cytelix.piaoquanvideoplus.util.AudioUtils.shortsToBytes(newDatas))
                    }
                    // A null result, or a missing encoder, skips the write. An IOException on
                    // write is printed and that slice is lost.
                    val encodeDatas: ByteArray? = mMP3lameJni?.encode(newDatas)
                    encodeDatas?.let {
                        try {
                            LogUtils.d(TAG, "onAudioCaptured audioData size: " + shortArray.size + " micLevelIn:" + micLevelIn + " slice_copy size:" + slice_copy.size + "  \"是否有声音 = " + process + " newDatas=" + newDatas)
                            file?.write(encodeDatas)
                        } catch (e: IOException) {
                            e.printStackTrace()
                        }
                    }

                }
            });
        }
    }

    /**
     * Guarded by mInitSuccess, which is cleared here, so a second release or any encode after it
     * does nothing.
     */
    override fun release() {
        if (mInitSuccess) {
            if (mMP3lameJni?.flush() != null) {
                file?.write(mMP3lameJni?.flush())
            }
            mMP3lameJni?.release()
            file?.flush()
            file?.close()
            file = null
            mMP3lameJni = null
            mInitSuccess = false;
            mAgc?.release()
            mNs?.release()
            bufferSlice?.clear()
            mAgc = null
            mNs = null;
            if (isTestPCM) {
                oldPcm?.flush()
                oldPcm?.close()
                newPcm?.flush()
                newPcm?.close()
            }
            micLevelIn = 0
        }
    }
}
