package com.cytelix.piaoquanvideoplus.videocreate.codec.encode

/**
 * Turns PCM into an MP3 file. Call init once, feed encode, then call release to write the final
 * file.
 */
interface IMP3Encoder {
    /**
     * @param outPath 生成文件地址
     * @param sampleRate 音频采样率
     * @param channels 声道
     * @param bitRate 音频码率
     * @return 1为成功
     */
    fun init(outPath: String, sampleRate: Int, channels: Int, bitRate: Int): Int

    /**
     * 获取当前帧声音分贝

     */
    fun getDB(byteArray: ByteArray): Int
    /**
     * 获取当前帧声音分贝

     */
    fun getDB(shortArray: ShortArray): Int

    /**
     * @param byteArray     byte音频数据
     */
    fun encode(byteArray: ByteArray)

    /**
     * @param shortArray     short音频数据
     */
    fun encode(shortArray: ShortArray)

    /**
     * 释放资源，生成最终文件
     */
    fun release()
}
