/*
 * Holds a replaceable list of videos as event data.
 */
package com.cytelix.piaoquanvideoplus.musicvideoplus.user.mvp.ui

import com.cytelix.piaoquanvideoplus.bean.VideoBean

data class MineVideoUpdateReceiveEvent(var videos : List<VideoBean>)
