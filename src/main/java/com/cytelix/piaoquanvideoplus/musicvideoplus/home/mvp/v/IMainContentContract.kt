package com.cytelix.piaoquanvideoplus.musicvideoplus.home.mvp.v

import com.cytelix.piaoquanvideoplus.videocreate.mvp.base.IBaseModelEntity
import com.cytelix.piaoquanvideoplus.videocreate.mvp.base.IModel
import com.cytelix.piaoquanvideoplus.videocreate.mvp.base.IView

/**
 * Contract of the music-video home: the model loads the tag/video lists, the view shows them.
 */
interface IMainContentContract {

    interface Model : IModel {
        /**
         * Answers once with a VideoEntity: from the server, from the cache when offline, or empty
         * on error.
         */
        fun <T : IBaseModelEntity> getAllVideos(response: (T) -> Unit)
    }

    interface View : IView
}
