/*
 * Sets out the model and view contract for the audio mark content screen. Each model call hands
 * its result back through a BaseResponseSubscriber rather than returning a value, and that
 * subscriber may be null.
 */
package com.cytelix.piaoquanvideoplus.videocreate.mvp.v

import com.cytelix.module.http.http.BaseResponseSubscriber
import com.cytelix.piaoquanvideoplus.bean.Music
import com.cytelix.piaoquanvideoplus.bean.MusicPointListEntityItem
import com.cytelix.piaoquanvideoplus.bean.Tag
import com.cytelix.piaoquanvideoplus.videocreate.VideoClipBgMusicBean
import com.cytelix.piaoquanvideoplus.videocreate.activity.ChooseMaterialModel
import com.cytelix.piaoquanvideoplus.videocreate.mvp.base.IModel
import com.cytelix.piaoquanvideoplus.videocreate.mvp.base.IView

interface IAudioMarkContentContract {

    interface Model : IModel {
        fun listRhythmMusicTag(parentTagId:Long, response: BaseResponseSubscriber<List<Tag>>?)
        fun listRhythmMusic(tagId:Long, pageNum: Int, pageSize:Int, parentTagId:Long,response: BaseResponseSubscriber<List<Music>>?)
        /**
         * MusicSerachPersenter passes 1 for a new search and its current page number for later
         * pages.
         */
        fun musicSearch(keyWord:String, pageNo: Int, pageSize:Int,response: BaseResponseSubscriber<VideoClipBgMusicBean>?)
        fun getRhythmMusicData(originType: Int,
                               musicId: String?,
                               response: BaseResponseSubscriber<Music>?)
    }

    /**
     * isHotView defaults to false, so a view that doesn't override it gets search-driven load-more
     * in MusicSerachPersenter.
     */
    interface View : IView {
        fun getRootTag(): Tag?
        fun isHotView(): Boolean = false
        fun getSelectVideoMateria(): ChooseMaterialModel?
        fun onChangeMusicFormTagData(t: MusicPointListEntityItem?){}
    }
}
