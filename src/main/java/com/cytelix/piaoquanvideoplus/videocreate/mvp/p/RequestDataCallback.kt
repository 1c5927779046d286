/*
 * Given the tags for a level, wraps them in a MusicPointListEntityItem and requests the
 * presenter's current page of music for the chosen tag. The item reaches the view only inside the
 * callback passed to listRhythmMusic.
 */
package com.cytelix.piaoquanvideoplus.videocreate.mvp.p

import com.cytelix.core.utils.LogUtils
import com.cytelix.piaoquanvideoplus.bean.MusicPointListEntityItem
import com.cytelix.piaoquanvideoplus.bean.Tag

internal class RequestDataCallback(private val persenter: AudioMarkContentPersenter, private val tag: Tag) : (List<Tag>) -> Unit {
    override fun invoke(p1: List<Tag>) {
        val item = MusicPointListEntityItem()
        item.tags = p1
        persenter.listRhythmMusic(tag.tagId, persenter.mPageNum, persenter.mPageSize, tag.parentTagId) {
            LogUtils.d(persenter.TAG, "requestData-"+ tag.tagName)
            persenter.mRootView?.onResponseData(item)
        }
    }

}
