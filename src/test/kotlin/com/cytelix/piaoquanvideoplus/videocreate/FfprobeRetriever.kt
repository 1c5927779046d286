package com.cytelix.piaoquanvideoplus.videocreate

import android.media.MediaMetadataRetriever
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowMediaMetadataRetriever

/**
 * What a device's retriever reports for a file the code has just written (a voice, a recording):
 * its length as Debian's ffprobe reads it. Use with @Config(shadows = [FfprobeRetriever::class]).
 */
@Implements(MediaMetadataRetriever::class)
class FfprobeRetriever : ShadowMediaMetadataRetriever() {
    private var path = ""

    @Implementation
    override fun setDataSource(path: String) {
        this.path = path
    }

    @Implementation
    override fun extractMetadata(keyCode: Int): String? {
        if (keyCode != MediaMetadataRetriever.METADATA_KEY_DURATION) return null
        val p = ProcessBuilder("ffprobe", "-v", "error", "-show_entries", "format=duration", "-of", "csv=p=0", path).start()
        val seconds = p.inputStream.bufferedReader().readText().trim().toDoubleOrNull()
        p.waitFor()
        return seconds?.let { (it * 1000).toLong().toString() }
    }
}
