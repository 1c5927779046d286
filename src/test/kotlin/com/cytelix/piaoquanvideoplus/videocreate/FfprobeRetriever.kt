/*
 * Lets Robolectric's MediaMetadataRetriever answer from real media files by running the host's
 * ffprobe and ffmpeg on them. Both setDataSource overloads record a file path, and every later
 * query passes that path to the tools, so a source must be set before extractMetadata or
 * getFrameAtTime. Each tool runs as a child process, its output is read in full, and the process
 * is waited for before the value is used.
 */
package com.cytelix.piaoquanvideoplus.videocreate

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.media.MediaMetadataRetriever
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowMediaMetadataRetriever
import java.io.FileDescriptor
import java.nio.file.Files
import java.nio.file.Paths

/**
 * What a device's retriever reports for a file the code has just written (a voice, a recording, a composed video):
 * its length, bitrate and its video's size and rotation as Debian's ffprobe reads them, and the video frame at a
 * time (the first for -1), decoded by Debian's ffmpeg; a file given as an open descriptor (Glide's video frames) is
 * read by the path the descriptor stands for; what a test registered with ShadowMediaMetadataRetriever.addMetadata
 * comes first. Registered for all tests in robolectric.properties.
 */
@Implements(MediaMetadataRetriever::class)
class FfprobeRetriever : ShadowMediaMetadataRetriever() {
    /**
     * Empty until a data source is set; queries made before that hand the tools an empty path.
     */
    private var path = ""

    @Implementation
    override fun setDataSource(path: String) {
        // super is called first so the parent shadow also knows the source.
        super.setDataSource(path)
        this.path = path
    }

    @Implementation
    override fun setDataSource(fd: FileDescriptor, offset: Long, length: Long) {
        super.setDataSource(fd, offset, length)
        // Reads FileDescriptor's private int field fd by reflection; this is the descriptor's
        // number in this process.
        val n = FileDescriptor::class.java.getDeclaredField("fd").apply { isAccessible = true }.getInt(fd)
        // /proc/self/fd/<n> is a symbolic link to the opened file, so this needs a host that has
        // /proc.
        path = Files.readSymbolicLink(Paths.get("/proc/self/fd/$n")).toString()
    }

    @Implementation
    override fun extractMetadata(keyCode: Int): String? {
        // A registered value is returned as is, without running ffprobe.
        super.extractMetadata(keyCode)?.let { return it }
        // Maps the key to an ffprobe entry; any other key returns null at once.
        val entry = when (keyCode) {
            MediaMetadataRetriever.METADATA_KEY_DURATION -> "format=duration"
            MediaMetadataRetriever.METADATA_KEY_BITRATE -> "format=bit_rate"
            MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH -> "stream=width"
            MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT -> "stream=height"
            MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION -> "stream=codec_type"
            else -> return null
        }
        // Asks only about the first video stream, and csv=p=0 prints the bare value.
        val p = ProcessBuilder("ffprobe", "-v", "error", "-select_streams", "v:0", "-show_entries", entry, "-of", "csv=p=0", path).start()
        val value = p.inputStream.bufferedReader().readText().trim()
        p.waitFor()
        return when (keyCode) {
            // ffprobe prints seconds as text. For example, "3.852000" becomes 3852, the
            // milliseconds the duration key uses.
            MediaMetadataRetriever.METADATA_KEY_DURATION -> value.toDoubleOrNull()?.let { (it * 1000).toLong().toString() }
            // Text that isn't a whole number, such as N/A, gives null.
            MediaMetadataRetriever.METADATA_KEY_BITRATE -> value.toLongOrNull()?.toString()
            // a file with a video stream: written upright here
            MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION -> if (value.isEmpty()) null else "0"
            else -> value.ifEmpty { null }
        }
    }

    @Implementation
    override fun getFrameAtTime(timeUs: Long, option: Int): Bitmap? {
        // A negative time is clamped to 0, so -1 gives the first frame. option is not passed to
        // ffmpeg.
        val p = ProcessBuilder("ffmpeg", "-v", "error", "-ss", "${timeUs.coerceAtLeast(0)}us", "-i", path,
            "-frames:v", "1", "-f", "image2pipe", "-c:v", "png", "-").start()
        // The frame arrives as one PNG on ffmpeg's standard output; an empty read means there was
        // no frame.
        val png = p.inputStream.readBytes()
        p.waitFor()
        return if (png.isEmpty()) null else BitmapFactory.decodeByteArray(png, 0, png.size)
    }

    @Implementation
    override fun getFrameAtTime(): Bitmap? = getFrameAtTime(-1, MediaMetadataRetriever.OPTION_CLOSEST_SYNC)
}
