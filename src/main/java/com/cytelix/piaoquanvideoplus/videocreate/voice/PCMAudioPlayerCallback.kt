package com.cytelix.piaoquanvideoplus.videocreate.voice

interface PCMAudioPlayerCallback {
    fun playStart()
    fun playOver()
}
