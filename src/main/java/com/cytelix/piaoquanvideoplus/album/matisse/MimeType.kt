package com.cytelix.piaoquanvideoplus.album.matisse

import java.util.EnumSet

/**
 * The media types the album picker can show, by MIME type.
 */
enum class MimeType(val mimeTypeName: String) {
    JPEG("image/jpeg"), PNG("image/png"), GIF("image/gif"), BMP("image/x-ms-bmp"), WEBP("image/webp"),
    MPEG("video/mpeg"), MP4("video/mp4"), QUICKTIME("video/quicktime"), THREEGPP("video/3gpp"),
    THREEGPP2("video/3gpp2"), MKV("video/x-matroska"), WEBM("video/webm"), TS("video/mp2ts"), AVI("video/avi");

    /**
     * Returns the MIME string. Filter.needFiltering and MatisseActivity compare this string with
     * Item.mimeType.
     */
    override fun toString(): String = mimeTypeName

    companion object {
        @JvmStatic
        fun ofImage(): Set<MimeType> = EnumSet.of(JPEG, PNG, GIF, BMP, WEBP)

        @JvmStatic
        fun ofVideo(): Set<MimeType> = EnumSet.of(MPEG, MP4, QUICKTIME, THREEGPP, THREEGPP2, MKV, WEBM, TS, AVI)

        @JvmStatic
        fun isImage(mimeType: String?): Boolean = mimeType?.startsWith("image") ?: false

        @JvmStatic
        fun isVideo(mimeType: String?): Boolean = mimeType?.startsWith("video") ?: false

        @JvmStatic
        fun isGif(mimeType: String?): Boolean = mimeType == GIF.toString()
    }
}
