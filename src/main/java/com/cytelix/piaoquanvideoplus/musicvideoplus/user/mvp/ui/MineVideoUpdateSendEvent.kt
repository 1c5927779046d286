/*
 * Event with an integer id; the detail activity posts it carrying its hash code.
 */
package com.cytelix.piaoquanvideoplus.musicvideoplus.user.mvp.ui

data class MineVideoUpdateSendEvent(var id : Int)
