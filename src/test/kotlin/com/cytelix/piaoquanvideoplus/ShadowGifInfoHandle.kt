/*
 * Replaces the native GIF handle with an in-memory decode. open reads every frame through ImageIO,
 * composites it onto a logical-screen canvas, and keeps the full-size ARGB pixel arrays in a Gif
 * stored under a new long id. That id serves as the native pointer: the other methods look it up
 * in the shared map and answer 0, -1 or nothing for an unknown or freed id. renderFrame and
 * seekToFrame copy a stored frame into the caller's bitmap while tracking the current index and
 * loop.
 */
package com.cytelix.piaoquanvideoplus

import android.graphics.Bitmap
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.util.ReflectionHelpers
import org.robolectric.util.ReflectionHelpers.ClassParameter
import pl.droidsonroids.gif.GifError
import pl.droidsonroids.gif.GifIOException
import java.awt.image.BufferedImage
import java.io.File
import java.io.FileDescriptor
import java.io.FileInputStream
import java.io.InputStream
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicLong
import javax.imageio.ImageIO
import javax.imageio.metadata.IIOMetadataNode

/**
 * Stands in for android-gif-drawable's native decoder (the native methods of pl.droidsonroids.gif.GifInfoHandle, which
 * has no build for this JVM; its class init only loads that library). A GIF opened from a file or a descriptor (an
 * asset or resource) is read whole with the JDK's GIF reader (javax.imageio): its size, its frames laid over each other
 * as the GIF's disposal says, their delays and its loop count; renderFrame hands out the frames in turn. What is not a
 * GIF fails to open as on a device (GifIOException), so GifImageView falls back to a plain image.
 * Registered for all tests in robolectric.properties.
 */
@Implements(className = "pl.droidsonroids.gif.GifInfoHandle")
class ShadowGifInfoHandle {
    /**
     * index is the frame last shown (-1 before any) and loop counts completed passes; loopCount 0
     * means looping forever.
     */
    private class Gif(val width: Int, val height: Int, val frames: List<IntArray>, val delays: List<Int>, var loopCount: Int) {
        var index = -1
        var loop = 0
    }

    companion object {
        /**
         * Ids start at 1, so 0 is never a valid handle.
         */
        private val next = AtomicLong(0)
        private val gifs = ConcurrentHashMap<Long, Gif>()

        private fun open(input: InputStream): Long {
            val reader = ImageIO.getImageReadersByFormatName("gif").next()
            // getNumImages(true) makes the reader scan the whole stream. Any read failure, as with
            // a stream that is not a GIF, yields an empty list instead of an exception.
            val images = try {
                reader.input = ImageIO.createImageInputStream(input)
                (0 until reader.getNumImages(true)).map { it to reader.read(it) }
            } catch (e: Exception) {
                emptyList()
            }
            // The GifIOException is built by reflection, with the NOT_GIF_FILE error code and a
            // null message.
            if (images.isEmpty()) throw ReflectionHelpers.callConstructor(GifIOException::class.java,
                ClassParameter.from(Int::class.javaPrimitiveType, GifError.NOT_GIF_FILE.errorCode), ClassParameter.from(String::class.java, null))
            // The canvas is the GIF's logical screen, not the first frame's size, so frames placed
            // at an offset keep their place.
            val screen = (reader.streamMetadata.getAsTree("javax_imageio_gif_stream_1.0") as IIOMetadataNode).child("LogicalScreenDescriptor")!!
            val canvas = BufferedImage(screen.int("logicalScreenWidth"), screen.int("logicalScreenHeight"), BufferedImage.TYPE_INT_ARGB)
            // Without a NETSCAPE extension the GIF plays once; the extension's count, 0 for
            // forever, replaces this.
            var loopCount = 1
            val delays = mutableListOf<Int>()
            val frames = images.map { (i, image) ->
                val tree = reader.getImageMetadata(i).getAsTree("javax_imageio_gif_image_1.0") as IIOMetadataNode
                val at = tree.child("ImageDescriptor")!!
                val control = tree.child("GraphicControlExtension")
                // The NETSCAPE user data is a sub-block id byte followed by the loop count,
                // little-endian: bytes 1, 3, 0 give 3 loops.
                tree.child("ApplicationExtensions")?.child("ApplicationExtension")?.takeIf { it.getAttribute("applicationID") == "NETSCAPE" }
                    ?.let { (it.userObject as ByteArray).let { b -> loopCount = (b[1].toInt() and 0xff) or ((b[2].toInt() and 0xff) shl 8) } }
                // delayTime is in hundredths of a second and becomes milliseconds: 5 gives 50 ms,
                // while 0 or 1 is taken as 100 ms.
                delays.add((control?.int("delayTime") ?: 0).let { if (it <= 1) 100 else it * 10 })
                // The canvas as it was before this frame, kept for restoreToPrevious.
                val before = canvas.getRGB(0, 0, canvas.width, canvas.height, null, 0, canvas.width)
                canvas.createGraphics().apply { drawImage(image, at.int("imageLeftPosition"), at.int("imageTopPosition"), null); dispose() }
                // The stored frame is the canvas after drawing and before disposal; disposal only
                // shapes what the next frame is drawn over.
                val frame = canvas.getRGB(0, 0, canvas.width, canvas.height, null, 0, canvas.width)
                when (control?.getAttribute("disposalMethod")) {
                    "restoreToBackgroundColor" -> canvas.createGraphics().apply {
                        background = java.awt.Color(0, true)
                        clearRect(at.int("imageLeftPosition"), at.int("imageTopPosition"), image.width, image.height); dispose()
                    }
                    "restoreToPrevious" -> canvas.setRGB(0, 0, canvas.width, canvas.height, before, 0, canvas.width)
                }
                frame
            }
            return next.incrementAndGet().also { gifs[it] = Gif(canvas.width, canvas.height, frames, delays, loopCount) }
        }

        private fun IIOMetadataNode.child(name: String) = getElementsByTagName(name).item(0) as IIOMetadataNode?
        private fun IIOMetadataNode.int(name: String) = getAttribute(name).toInt()

        /** Shows frame [index] in [bitmap]. */
        private fun Gif.show(index: Int, bitmap: Bitmap) {
            // Records index so renderFrame continues from here. The bitmap must be at least width
            // × height, since the pixels are written from its origin with stride width.
            this.index = index
            bitmap.setPixels(frames[index], 0, width, 0, 0, width, height)
        }

        /**
         * Left empty, so loading the class runs no native library load.
         */
        @JvmStatic
        @Implementation
        fun __staticInitializer__() {
        }

        /**
         * The file is read whole during open and closed before returning.
         */
        @JvmStatic
        @Implementation
        fun openFile(path: String): Long = File(path).inputStream().use { open(it) }

        /** A descriptor (an asset's or resource's, at its offset): a device dups it for the native side; here it is read. */
        @JvmStatic
        @Implementation
        fun openFileDescriptor(fd: FileDescriptor, offset: Long, closeOriginalDescriptor: Boolean): Long =
            open(FileInputStream(fd).apply { channel.position(offset) })

        @JvmStatic
        @Implementation
        fun free(ptr: Long) {
            // Later calls with this id find nothing.
            gifs.remove(ptr)
        }

        @JvmStatic
        @Implementation
        fun getWidth(ptr: Long): Int = gifs[ptr]?.width ?: 0

        @JvmStatic
        @Implementation
        fun getHeight(ptr: Long): Int = gifs[ptr]?.height ?: 0

        @JvmStatic
        @Implementation
        fun getNumberOfFrames(ptr: Long): Int = gifs[ptr]?.frames?.size ?: 0

        /**
         * An index out of range throws from the list; an unknown id gives 0.
         */
        @JvmStatic
        @Implementation
        fun getFrameDuration(ptr: Long, index: Int): Int = gifs[ptr]?.delays?.get(index) ?: 0

        @JvmStatic
        @Implementation
        fun setLoopCount(ptr: Long, loopCount: Char) {
            // The Char carries an unsigned 16-bit count; .code gives its value, with 0 meaning
            // endless.
            gifs[ptr]?.loopCount = loopCount.code
        }

        /** The next frame into [bitmap]; the time until the one after it, or -1 once the last loop's last frame is shown. */
        @JvmStatic
        @Implementation
        fun renderFrame(ptr: Long, bitmap: Bitmap): Long {
            val gif = gifs[ptr] ?: return -1
            // Passing the last frame completes a loop before wrapping to frame 0.
            if (gif.index == gif.frames.size - 1) gif.loop++
            gif.show((gif.index + 1) % gif.frames.size, bitmap)
            // With 3 frames and loopCount 2: frames 0, 1, 2 are shown (at 2, loop + 1 = 1 < 2),
            // then 0 with loop 1, then 1, then 2 with loop + 1 = 2, which returns -1. With
            // loopCount 1, the first time frame 2 is shown already returns -1.
            val last = gif.index == gif.frames.size - 1 && gif.loopCount != 0 && gif.loop + 1 >= gif.loopCount
            return if (last) -1 else gif.delays[gif.index].toLong()
        }

        @JvmStatic
        @Implementation
        fun seekToFrame(ptr: Long, index: Int, bitmap: Bitmap) {
            // Jumps without changing loop; an unknown id does nothing.
            gifs[ptr]?.show(index, bitmap)
        }
    }
}
