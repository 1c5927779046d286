/*
 * Gives the initial list of videos for a given page type.
 */
package com.cytelix.piaoquanvideoplus.activity.fragment.main

import com.cytelix.piaoquanvideoplus.bean.VideoBean

interface MinePageInstance {
    fun getInitData(pageType: Int): List<VideoBean>
}
