/*
 * When run, fills the edit activity from an existing VideoBean: cover first, then title and
 * description, using "" for a null title or cover.
 */
package com.cytelix.piaoquanvideoplus.activity.upload

import com.cytelix.piaoquanvideoplus.bean.VideoBean

class EditVideoInitRunnable(private val bean: VideoBean, private val activity: VideoEditActivity) : Runnable {
    override fun run() {
        activity.initCover(
            bean.realWidth,
            bean.realHeight,
            bean.coverImg?.coverImgPath ?: "")
        activity.initEditTextContent(bean.title ?: "",bean.descr)
    }
}
