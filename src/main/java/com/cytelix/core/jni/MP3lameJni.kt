package com.cytelix.core.jni

import de.sciss.jump3r.lowlevel.LameEncoder
import javax.sound.sampled.AudioFormat

/**
 * 16 位 PCM 编码为 MP3（纯 Java 的 LAME 移植 jump3r）
 *
 * @param inSampleRate 输入采样率
 * @param channels 声道数，输入为交错排列的 16 位采样
 * @param outSampleRate 输出采样率（jump3r 按输入采样率输出，调用方传的两者相同）
 * @param bitRate 码率（kbps）
 * @param quality LAME 质量 0（最好）到 9（最快）
 */
class MP3lameJni(inSampleRate: Int, channels: Int, outSampleRate: Int, bitRate: Int, quality: Int) {

    private var mEncoder: LameEncoder? = LameEncoder(
        AudioFormat(inSampleRate.toFloat(), 16, channels, true, false),
        bitRate,
        if (channels == 1) LameEncoder.CHANNEL_MODE_MONO else LameEncoder.CHANNEL_MODE_JOINT_STEREO,
        quality,
        false
    )

    /**
     * flush 的结果：编码器只收尾一次，收尾后再调用 flush 返回同一段数据，直到再次 encode
     */
    private var mFlushed: ByteArray? = null

    /**
     * 编码一段采样，返回这段产生的 MP3 数据（可能为空数组，编码器会攒够一帧再输出）
     */
    fun encode(samples: ShortArray?): ByteArray? {
        val encoder = mEncoder ?: return null
        if (samples == null) return null
        mFlushed = null
        val pcm = ByteArray(samples.size * 2)
        for (i in samples.indices) {
            pcm[2 * i] = samples[i].toInt().toByte()
            pcm[2 * i + 1] = (samples[i].toInt() shr 8).toByte()
        }
        val out = java.io.ByteArrayOutputStream()
        val chunk = encoder.getPCMBufferSize()
        val mp3 = ByteArray(encoder.getMP3BufferSize())
        var offset = 0
        while (offset < pcm.size) {
            val len = minOf(chunk, pcm.size - offset)
            val n = encoder.encodeBuffer(pcm, offset, len, mp3)
            if (n > 0) out.write(mp3, 0, n)
            offset += len
        }
        return out.toByteArray()
    }

    /**
     * 输出编码器中剩余的数据（最后的不满一帧的采样）
     */
    fun flush(): ByteArray? {
        mFlushed?.let { return it }
        val encoder = mEncoder ?: return null
        val mp3 = ByteArray(encoder.getMP3BufferSize())
        val n = encoder.encodeFinish(mp3)
        return mp3.copyOf(maxOf(n, 0)).also { mFlushed = it }
    }

    fun release() {
        mEncoder?.close()
        mEncoder = null
    }
}
