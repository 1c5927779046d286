/*
 * Posted by MusicHandleView.setHeaderMusic onto a HOT list view. run casts the view to
 * MusicListView, so any other view type throws ClassCastException.
 */
package com.cytelix.piaoquanvideoplus.musicvideoplus.view

import android.view.View

import com.cytelix.piaoquanvideoplus.videocreate.activity.ChooseMaterialModel

/**
 * 将素材中的音乐添加到列表头部
 */
class SetHeaderMusicRunnable(val childView: View, val material: ChooseMaterialModel?) : Runnable {

    override fun run() {
        (childView as MusicListView)?.addHeaderMusic(material)
    }

}
