/*
 * bitmapToByteArray encodes as JPEG at quality 100, and getZoomImage measures with it after every
 * scaling step; the scaled copies made along the way are recycled, the input bitmap never is.
 */
package com.cytelix.piaoquanvideoplus.imageloader.libin.com.images.utils

import android.graphics.Bitmap
import java.io.ByteArrayOutputStream
import kotlin.math.sqrt

/**
 * Bitmap helpers for share thumbnails.
 */
object ImageUtil {

    /**
     * JPEG bytes of [bitmap] at full quality; recycles the bitmap when [needRecycle].
     */
    @JvmStatic
    fun bitmapToByteArray(bitmap: Bitmap, needRecycle: Boolean): ByteArray {
        val out = ByteArrayOutputStream()
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out)
        if (needRecycle) bitmap.recycle()
        return out.toByteArray()
    }

    /**
     * Scales [bitmap] down so that its JPEG encoding fits in [maxKb] KB; an image already within
     * the size is returned as it is. Null for a recycled bitmap.
     */
    @JvmStatic
    fun getZoomImage(bitmap: Bitmap?, maxKb: Double): Bitmap? {
        if (bitmap == null || bitmap.isRecycled) return null
        var result: Bitmap = bitmap
        var kb = bitmapToByteArray(result, false).size / 1024.0
        // Width or height 1 also ends the loop, so a limit no image can meet returns a tiny bitmap
        // rather than looping forever.
        while (kb > maxKb && result.width > 1 && result.height > 1) {
            // The encoded size follows the area, so each side shrinks by the square root.
            val scale = sqrt(maxKb / kb).coerceAtMost(0.9)
            // For 400 KB against a limit of 100, scale is sqrt(0.25) = 0.5, turning 1000 by 800
            // into 500 by 400; the 0.9 cap still shrinks by a tenth when the size is only just
            // over.
            val next = Bitmap.createScaledBitmap(
                result,
                (result.width * scale).toInt().coerceAtLeast(1),
                (result.height * scale).toInt().coerceAtLeast(1),
                true
            )
            if (result !== bitmap) result.recycle()
            result = next
            kb = bitmapToByteArray(result, false).size / 1024.0
        }
        return result
    }
}
