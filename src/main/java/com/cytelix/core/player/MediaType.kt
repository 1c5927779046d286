/*
 * Kinds of media item the player distinguishes, including audio, video, images and gifs.
 */
package com.cytelix.core.player

enum class MediaType {
    AUDIO,
    VIDEO,
    CARD_POINT_VIDEO,
    VIDEO_END_PACKET,
    AV,
    IMAGE,
    GIF;
}
