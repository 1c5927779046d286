/*
 * Contract for a view that can load more items and report a total count, paired with a model that
 * adds nothing to IModel.
 */
package com.cytelix.piaoquanvideoplus.musicvideoplus.user.mvp.v

import com.cytelix.piaoquanvideoplus.videocreate.mvp.base.IModel
import com.cytelix.piaoquanvideoplus.videocreate.mvp.base.IView

interface IMineVideoDetailContract {
    interface IMineVideoDetailView:IView{
        fun loadMore()
        fun getTotalCount():Int
    }
    interface IMineVideoDetailModel:IModel
}
