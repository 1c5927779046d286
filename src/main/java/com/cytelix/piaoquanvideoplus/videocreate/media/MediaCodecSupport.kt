/*
 * Scans the device's regular codec list for an encoder of a given mime type. Types are matched
 * without regard to case, and the first match is returned.
 */
package com.cytelix.piaoquanvideoplus.videocreate.media

import android.media.MediaCodecInfo
import android.media.MediaCodecList

/** Which encoders the device has. */
object MediaCodecSupport {

    const val AAC_MIME = "audio/mp4a-latm"

    /** The first encoder for [mime], or null when the device has none. */
    fun isSupport(mime: String): MediaCodecInfo? =
        MediaCodecList(MediaCodecList.REGULAR_CODECS).codecInfos.firstOrNull { info ->
            info.isEncoder && info.supportedTypes.any { it.equals(mime, ignoreCase = true) }
        }
}
