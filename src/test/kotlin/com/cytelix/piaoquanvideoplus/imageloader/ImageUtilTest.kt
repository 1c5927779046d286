/*
 * Checks ImageUtil.getZoomImage. It must shrink a bitmap until bitmapToByteArray's JPEG bytes fit
 * a limit in KB, keep the aspect ratio, and hand back the same instance when the bitmap already
 * fits. NATIVE graphics mode gives real JPEG sizes.
 */
package com.cytelix.piaoquanvideoplus.imageloader

import android.app.Application
import android.graphics.Bitmap
import com.cytelix.piaoquanvideoplus.imageloader.libin.com.images.utils.ImageUtil
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.util.Random

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ImageUtilTest {

    @Test
    fun shareImageIsScaledDownUntilItsJpegFitsTheLimit() {
        // Noise compresses badly, so 600x600 of it is far over 32 KB as JPEG.
        val random = Random(1)
        // Seed 1 gives the same noise on every run. OR-ing in a full alpha byte makes every pixel
        // opaque.
        val pixels = IntArray(600 * 600) { random.nextInt() or 0xFF000000.toInt() }
        val big = Bitmap.createBitmap(pixels, 600, 600, Bitmap.Config.ARGB_8888)
        assertTrue(ImageUtil.bitmapToByteArray(big, false).size / 1024.0 > 32)

        val zoomed = ImageUtil.getZoomImage(big, 32.0)!!
        assertTrue(ImageUtil.bitmapToByteArray(zoomed, false).size / 1024.0 <= 32)
        // width*600/height staying in 590..610 keeps the square ratio within about 2%. For
        // example, 300x300 gives 600.
        assertTrue(zoomed.width < 600 && zoomed.width * 600 / zoomed.height in 590..610)

        // One already within the limit is handed back as it is.
        assertSame(zoomed, ImageUtil.getZoomImage(zoomed, 32.0))
    }
}
