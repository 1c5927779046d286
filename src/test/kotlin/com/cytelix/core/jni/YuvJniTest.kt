/*
 * Checks the native YUV helpers on tiny frames where every output byte can be traced by hand: NV21
 * to I420 conversion, clockwise rotation by 90, 180 and 270 degrees for square and wide frames,
 * and halving by averaging.
 */
package com.cytelix.core.jni

import org.junit.Assert.assertArrayEquals
import org.junit.Test

class YuvJniTest {

    private fun bytes(vararg v: Int) = ByteArray(v.size) { v[it].toByte() }

    /** 4x4 I420: Y 0..15, U 10 11 / 12 13, V 20 21 / 22 23 */
    private val frame = bytes(
        0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15,
        10, 11, 12, 13,
        20, 21, 22, 23
    )

    @Test
    fun nv21ToI420SplitsTheInterleavedVuPlane() {
        // 4x2 NV21: Y 0..7, then V0 U0 V1 U1
        val nv21 = bytes(0, 1, 2, 3, 4, 5, 6, 7, 200, 100, 201, 101)
        val i420 = ByteArray(nv21.size)
        YuvJni.yuvNV21ToI420(nv21, 4, 2, i420)
        // NV21 interleaves V before U, so the pairs (200, 100) and (201, 101) split into the U
        // plane 100 101 and the V plane 200 201.
        assertArrayEquals(bytes(0, 1, 2, 3, 4, 5, 6, 7, 100, 101, 200, 201), i420)
    }

    @Test
    fun rotationTurnsEveryPlaneClockwise() {
        val out = ByteArray(frame.size)
        // For a 90° turn, each new row is an old column read bottom to top. The Y row 0 becomes 12
        // 8 4 0, and the U plane 10 11 / 12 13 becomes 12 10 / 13 11.
        YuvJni.yuvRotateI420(frame, 4, 4, out, 90)
        assertArrayEquals(
            bytes(12, 8, 4, 0, 13, 9, 5, 1, 14, 10, 6, 2, 15, 11, 7, 3, 12, 10, 13, 11, 22, 20, 23, 21),
            out
        )
        // A 180° turn reverses each plane in place: Y runs 15 down to 0, and U becomes 13 12 11
        // 10.
        YuvJni.yuvRotateI420(frame, 4, 4, out, 180)
        assertArrayEquals(
            bytes(15, 14, 13, 12, 11, 10, 9, 8, 7, 6, 5, 4, 3, 2, 1, 0, 13, 12, 11, 10, 23, 22, 21, 20),
            out
        )
        // A 270° turn reads each old column top to bottom, starting from the rightmost: 3 7 11 15.
        YuvJni.yuvRotateI420(frame, 4, 4, out, 270)
        assertArrayEquals(
            bytes(3, 7, 11, 15, 2, 6, 10, 14, 1, 5, 9, 13, 0, 4, 8, 12, 11, 13, 10, 12, 21, 23, 20, 22),
            out
        )
    }

    @Test
    fun rotationOfAWideFrameGivesATallOne() {
        // 4x2 → 2x4: the bottom row becomes the left column
        val wide = bytes(0, 1, 2, 3, 4, 5, 6, 7, 10, 11, 20, 21)
        val out = ByteArray(wide.size)
        YuvJni.yuvRotateI420(wide, 4, 2, out, 90)
        // The 2×1 chroma planes become 1×2 planes, so U 10 11 and V 20 21 keep their byte order.
        assertArrayEquals(bytes(4, 0, 5, 1, 6, 2, 7, 3, 10, 11, 20, 21), out)
    }

    @Test
    fun halvingAveragesEachTwoByTwoBlock() {
        val src = bytes(
            0, 4, 8, 12, 16, 20, 24, 28, 32, 36, 40, 44, 48, 52, 56, 60,
            10, 20, 30, 40,
            50, 60, 70, 80
        )
        // An I420 frame is 1.5 bytes per pixel: 4 bytes of Y plus 1 of U and 1 of V.
        val out = ByteArray(2 * 2 * 3 / 2)
        YuvJni.yuvScaleI420(src, 4, 4, out, 2, 2, 3)
        // The top-left Y block (0, 4, 16, 20) averages to 10, and the next one (8, 12, 24, 28) to
        // 18. The 2×2 chroma planes shrink to one value each: (10 + 20 + 30 + 40) / 4 = 25, and V
        // gives 65.
        assertArrayEquals(bytes(10, 18, 42, 50, 25, 65), out)
    }
}
