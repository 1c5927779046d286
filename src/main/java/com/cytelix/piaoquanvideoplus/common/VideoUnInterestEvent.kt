/*
 * Event value that carries one video id, declared as a mutable var.
 */
package com.cytelix.piaoquanvideoplus.common

data class VideoUnInterestEvent(var videoId:Int)
