/*
 * Holds one cover candidate: image path, selection flag, source, frame time.
 */
package com.cytelix.piaoquanvideoplus.activity.upload

data class CoverItem(var imagePath: String, var isSelected: Boolean, val resFrom: Int, val timeUs:Long = 0L)
