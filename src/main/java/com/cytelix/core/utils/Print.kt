/*
 * Collects per-tag timing records and writes device diagnostics to the log. A caller registers a
 * Method under a tag with start, may replace its log text with updateMethod, and then calls end.
 * end stamps the milliseconds elapsed since the record's startTime and logs the record through
 * LogUtils. The other functions are standalone dumps of the current stack and of the codecs
 * MediaCodecList reports.
 */
package com.cytelix.core.utils

import android.content.Context
import android.media.MediaCodecInfo
import android.media.MediaCodecInfo.CodecCapabilities
import android.media.MediaCodecList
import android.os.Build
import android.util.Log
import com.blankj.utilcode.util.LogUtils

object Print {
    /**
     * Keyed by tag, and nothing here removes entries. A tag reused with start replaces the earlier
     * record, and calling end again recomputes costTime from the same startTime.
     */
    private var maps = HashMap<String, Method>()

    fun start(tag: String, method: Method) {
        maps[tag] = method
    }

    fun getMethodInfo(tag: String): Method? {
        return maps[tag]
    }

    fun updateMethod(tag: String, log: String) {
        if (!maps.containsKey(tag)) {
            return
        }
        maps[tag]?.startTime = maps[tag]?.startTime!!
        maps[tag]?.log = log
    }

    fun end(tag: String) {
        if (!maps.containsKey(tag)) {
            return
        }
        val endTime = System.currentTimeMillis()
        // startTime must already be set on the record passed to start, or the !! throws. For
        // example, startTime 1000 with end at 1450 gives costTime 450.
        maps[tag]!!.costTime = endTime - maps[tag]!!.startTime!!
        LogUtils.e(tag, maps[tag].toString())
    }

    fun printTrack() {
        val elements = Thread.currentThread().stackTrace
        for (i in elements.indices) {
            println("$i-printTrack: ${elements[i]}")
        }
    }

    fun printMediaCodecInfo() {
        var codecCount = 0
        try {
            codecCount = MediaCodecList.getCodecCount()
        } catch (e: Exception) {
            Log.e("printMediaCodecInfo", "##### Failed to get codec count!")
            e.printStackTrace()
            return
        }
        for (n in 0 until codecCount) {
            var codecInfo: MediaCodecInfo? = null
            try {
                codecInfo = MediaCodecList.getCodecInfoAt(n)
            } catch (e: IllegalArgumentException) {
                Log.e("printMediaCodecInfo", "Cannot retrieve decoder codec info", e)
            }
            if (codecInfo == null) {
                continue
            }
            // Each codec becomes one log line: its name, then for each media type the type name,
            // the max instances on API 23 and later, and its colour formats in hex, with each type
            // closed by "] [".
            var type = "MediaCodec, name=" + codecInfo.name.toString() + ", ["
            for (mediaType in codecInfo.supportedTypes) {
                type += mediaType + ","
                var mediaCap: CodecCapabilities? = null
                try {
                    mediaCap = codecInfo.getCapabilitiesForType(mediaType)
                } catch (e: IllegalArgumentException) {
                    Log.e("printMediaCodecInfo", "Cannot retrieve decoder capabilities", e)
                    continue
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    type += " max inst:" + mediaCap!!.maxSupportedInstances.toString() + ","

                }

                for (color in mediaCap!!.colorFormats) {
                    type += " " + "0x" + Integer.toHexString(color)
                }
                type += "] ["
            }
            Log.w("printMediaCodecInfo", type)
        }
    }

    fun printMemoryInfo(context: Context) {
    }

}

const val MUXTER_INFO = ">>>视频合成耗时采集<<<"
const val UPLOAD_INFO = ">>>上传耗时采集<<<"
