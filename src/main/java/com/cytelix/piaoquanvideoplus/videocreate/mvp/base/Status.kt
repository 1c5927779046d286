/*
 * Lists the playback states an item can be in; ItemStatus starts at IDLE.
 */
package com.cytelix.piaoquanvideoplus.videocreate.mvp.base

enum class Status{
    PLAYING,PREPARE,STOP,IDLE
}
