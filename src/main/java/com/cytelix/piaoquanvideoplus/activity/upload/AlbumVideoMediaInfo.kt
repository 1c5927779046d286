/*
 * Immutable value holding a video's rotation, dimensions and rate.
 */
package com.cytelix.piaoquanvideoplus.activity.upload

data class AlbumVideoMediaInfo(val rotateDegree: Int, val width: Int, val height: Int, val rate: Float) {
}
