/*
 * Declares a tag-only contract: the model fetches rhythm music tags under a parent id, and the
 * view is told of the tree root and tag changes.
 */
package com.cytelix.piaoquanvideoplus.videocreate.mvp.v

import com.cytelix.module.http.http.BaseResponseSubscriber
import com.cytelix.piaoquanvideoplus.bean.Tag
import com.cytelix.piaoquanvideoplus.videocreate.mvp.base.IModel
import com.cytelix.piaoquanvideoplus.videocreate.mvp.base.IView

interface IAudioMarkContract {

    interface Model : IModel {
        fun listRhythmMusicTag(parentTagId:Long, response: BaseResponseSubscriber<List<Tag>>?)
    }

    interface View : IView {
        /**
         * Has an empty default body, while onChangeTag must be implemented.
         */
        fun onTreeRoot(tag : Tag){}
        fun onChangeTag(changeId:Long)
    }
}
