package com.cytelix.core.jni

import kotlin.math.log10
import kotlin.math.sqrt

/**
 * 16 位 PCM 工具：音量分贝、音量增益
 */
class UtilsJni {

    /**
     * 分贝 = 20 * log10(均方根)，静音为 0，满幅约 90
     *
     * @param bytes 小端 16 位采样
     */
    fun getPcmDB_bytes(bytes: ByteArray, length: Int): Int {
        val count = minOf(length, bytes.size) / 2
        var sum = 0.0
        for (i in 0 until count) {
            val s = (bytes[2 * i].toInt() and 0xFF) or (bytes[2 * i + 1].toInt() shl 8)
            sum += s.toDouble() * s
        }
        return toDb(sum, count)
    }

    fun getPcmDB_shorts(shorts: ShortArray, length: Int): Int {
        val count = minOf(length, shorts.size)
        var sum = 0.0
        for (i in 0 until count) {
            sum += shorts[i].toDouble() * shorts[i]
        }
        return toDb(sum, count)
    }

    private fun toDb(sumOfSquares: Double, count: Int): Int {
        if (count <= 0) return 0
        val rms = sqrt(sumOfSquares / count)
        return if (rms < 1) 0 else (20 * log10(rms)).toInt()
    }

    /**
     * 把前 length 个采样乘以 multiple，超出 16 位范围的截断到最大/最小值
     */
    fun adjustmentVolume(shorts: ShortArray, length: Int, multiple: Float) {
        for (i in 0 until minOf(length, shorts.size)) {
            shorts[i] = (shorts[i] * multiple).toInt().coerceIn(Short.MIN_VALUE.toInt(), Short.MAX_VALUE.toInt()).toShort()
        }
    }
}
