/*
 * Checks the native PCM helpers: the decibel level from the RMS of 16-bit samples, given as shorts
 * or as little-endian bytes, and in-place gain with clipping.
 */
package com.cytelix.core.jni

import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Test

class UtilsJniTest {
    private val utils = UtilsJni()

    @Test
    fun decibelsFollowTheRmsOfShortsAndLittleEndianBytesAlike() {
        // Silence gives 0 rather than minus infinity.
        assertEquals(0, utils.getPcmDB_shorts(ShortArray(160), 160))
        // A ±1000 square wave has an RMS of 1000: 20 * log10(1000) = 60 dB.
        val square = ShortArray(160) { if (it % 2 == 0) 1000 else -1000 }
        // For each sample, the low byte comes first (i even) and the high byte second (shift by
        // 8), which is little-endian order.
        val bytes = ByteArray(320) { i -> (square[i / 2].toInt() shr (8 * (i % 2))).toByte() }
        assertEquals(60, utils.getPcmDB_shorts(square, square.size))
        assertEquals(60, utils.getPcmDB_bytes(bytes, bytes.size))
    }

    @Test
    fun gainScalesOnlyTheGivenLengthAndClipsAtSixteenBits() {
        val pcm = shortArrayOf(100, -100, 5000, -5000, 7)
        utils.adjustmentVolume(pcm, 4, 8.0f)
        // Only the first 4 samples are scaled: 100 × 8 = 800, 5000 × 8 = 40000 clips to 32767 and
        // -40000 clips to -32768, while the fifth sample, 7, is left as it was.
        assertArrayEquals(shortArrayOf(800, -800, 32767, -32768, 7), pcm)
    }
}
