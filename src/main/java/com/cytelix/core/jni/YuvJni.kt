package com.cytelix.core.jni

import android.media.Image
import java.nio.ByteBuffer

/**
 * YUV 帧处理：从 MediaCodec 输出的 Image 取数据、NV21/I420 互转、I420 旋转与缩放。
 * I420：Y 平面 w*h，随后 U、V 平面各 (w/2)*(h/2)；NV21：Y 平面后为 V、U 交错的 (w/2)*(h/2) 对。
 */
object YuvJni {
    /** getDataFromImage 的输出格式 */
    const val COLOR_FORMAT_I420 = 1
    const val COLOR_FORMAT_NV21 = 2

    /**
     * 把 YUV_420_888 的 Image 按 colorFormat（1 为 I420，2 为 NV21）拷成紧凑排列的字节数组，
     * 只取左上 width x height 的区域（不超过 Image 的裁剪区）
     */
    @JvmStatic
    fun getDataFromImage(image: Image, colorFormat: Int, width: Int, height: Int): ByteArray? {
        if (colorFormat != COLOR_FORMAT_I420 && colorFormat != COLOR_FORMAT_NV21) return null
        val crop = image.cropRect
        val w = minOf(width, crop.width())
        val h = minOf(height, crop.height())
        val planes = image.planes
        val data = ByteArray(w * h * 3 / 2)
        val cw = w / 2
        val ch = h / 2
        for (i in planes.indices) {
            val plane = planes[i]
            val shift = if (i == 0) 0 else 1
            val pw = w shr shift
            val ph = h shr shift
            // I420: U 在 w*h，V 在 w*h*5/4，步长 1；NV21: V 在 w*h，U 在 w*h+1，步长 2
            val (offset, outStride) = when {
                i == 0 -> 0 to 1
                colorFormat == COLOR_FORMAT_I420 -> (if (i == 1) w * h else w * h + cw * ch) to 1
                else -> (if (i == 1) w * h + 1 else w * h) to 2
            }
            copyPlane(
                plane.buffer, plane.rowStride, plane.pixelStride,
                (crop.top shr shift) * plane.rowStride + (crop.left shr shift) * plane.pixelStride,
                pw, ph, data, offset, outStride
            )
        }
        return data
    }

    /**
     * 取 Image 的帧数据，排成 NV21（YuvImage 只认 NV21）
     */
    @JvmStatic
    fun yuvI420ToNV21(image: Image): ByteArray? =
        getDataFromImage(image, COLOR_FORMAT_NV21, image.width, image.height)

    /**
     * 按行跨度、像素跨度从 src 读 width x height 个采样，写入 dst 的 offset 起、每个采样间隔 outStride
     */
    private fun copyPlane(
        src: ByteBuffer, rowStride: Int, pixelStride: Int, srcOffset: Int,
        width: Int, height: Int, dst: ByteArray, offset: Int, outStride: Int
    ) {
        var out = offset
        for (row in 0 until height) {
            val rowStart = srcOffset + row * rowStride
            for (col in 0 until width) {
                dst[out] = src.get(rowStart + col * pixelStride)
                out += outStride
            }
        }
    }

    /**
     * NV21 转 I420，dst 至少 width*height*3/2
     */
    @JvmStatic
    fun yuvNV21ToI420(src: ByteArray?, width: Int, height: Int, dst: ByteArray?) {
        if (src == null || dst == null) return
        val ySize = width * height
        val uvSize = ySize / 4
        System.arraycopy(src, 0, dst, 0, ySize)
        for (i in 0 until uvSize) {
            dst[ySize + i] = src[ySize + 2 * i + 1]
            dst[ySize + uvSize + i] = src[ySize + 2 * i]
        }
    }

    /**
     * I420 顺时针旋转 degree（90/180/270，其他值原样拷贝）；90/270 时输出为 height x width
     */
    @JvmStatic
    fun yuvRotateI420(src: ByteArray?, width: Int, height: Int, dst: ByteArray?, degree: Int) {
        if (src == null || dst == null) return
        val ySize = width * height
        val cw = width / 2
        val ch = height / 2
        rotatePlane(src, 0, width, height, dst, 0, degree)
        rotatePlane(src, ySize, cw, ch, dst, ySize, degree)
        rotatePlane(src, ySize + cw * ch, cw, ch, dst, ySize + cw * ch, degree)
    }

    private fun rotatePlane(src: ByteArray, srcOff: Int, w: Int, h: Int, dst: ByteArray, dstOff: Int, degree: Int) {
        when (((degree % 360) + 360) % 360) {
            90 -> for (y in 0 until w) for (x in 0 until h) {
                dst[dstOff + y * h + x] = src[srcOff + (h - 1 - x) * w + y]
            }
            180 -> for (y in 0 until h) for (x in 0 until w) {
                dst[dstOff + y * w + x] = src[srcOff + (h - 1 - y) * w + (w - 1 - x)]
            }
            270 -> for (y in 0 until w) for (x in 0 until h) {
                dst[dstOff + y * h + x] = src[srcOff + x * w + (w - 1 - y)]
            }
            else -> System.arraycopy(src, srcOff, dst, dstOff, w * h)
        }
    }

    /**
     * I420 缩放到 dstWidth x dstHeight；mode 0 取最近点，其他值双线性插值
     */
    @JvmStatic
    fun yuvScaleI420(
        src: ByteArray?, width: Int, height: Int,
        dst: ByteArray?, dstWidth: Int, dstHeight: Int, mode: Int
    ) {
        if (src == null || dst == null) return
        val ySize = width * height
        val cw = width / 2
        val ch = height / 2
        val dySize = dstWidth * dstHeight
        val dcw = dstWidth / 2
        val dch = dstHeight / 2
        scalePlane(src, 0, width, height, dst, 0, dstWidth, dstHeight, mode)
        scalePlane(src, ySize, cw, ch, dst, dySize, dcw, dch, mode)
        scalePlane(src, ySize + cw * ch, cw, ch, dst, dySize + dcw * dch, dcw, dch, mode)
    }

    private fun scalePlane(
        src: ByteArray, srcOff: Int, w: Int, h: Int,
        dst: ByteArray, dstOff: Int, dw: Int, dh: Int, mode: Int
    ) {
        if (w <= 0 || h <= 0 || dw <= 0 || dh <= 0) return
        for (y in 0 until dh) {
            // 采样点取目标像素中心映射回源图的位置
            val fy = ((y + 0.5f) * h / dh - 0.5f).coerceIn(0f, (h - 1).toFloat())
            for (x in 0 until dw) {
                val fx = ((x + 0.5f) * w / dw - 0.5f).coerceIn(0f, (w - 1).toFloat())
                dst[dstOff + y * dw + x] = if (mode == 0) {
                    src[srcOff + Math.round(fy) * w + Math.round(fx)]
                } else {
                    val x0 = fx.toInt()
                    val y0 = fy.toInt()
                    val x1 = minOf(x0 + 1, w - 1)
                    val y1 = minOf(y0 + 1, h - 1)
                    val ax = fx - x0
                    val ay = fy - y0
                    val p00 = src[srcOff + y0 * w + x0].toInt() and 0xFF
                    val p01 = src[srcOff + y0 * w + x1].toInt() and 0xFF
                    val p10 = src[srcOff + y1 * w + x0].toInt() and 0xFF
                    val p11 = src[srcOff + y1 * w + x1].toInt() and 0xFF
                    val top = p00 + (p01 - p00) * ax
                    val bottom = p10 + (p11 - p10) * ax
                    Math.round(top + (bottom - top) * ay).toByte()
                }
            }
        }
    }
}
