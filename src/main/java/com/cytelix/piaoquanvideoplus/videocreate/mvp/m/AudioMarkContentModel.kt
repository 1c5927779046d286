/*
 * Passes four requests to CreateService and subscribes the caller's BaseResponseSubscriber to each
 * resulting stream: rhythm-music tags under a parent, a page of music for a tag, a single track,
 * and a keyword search. Results reach the caller only through the subscriber it passes in; this
 * model keeps no data of its own.
 */
package com.cytelix.piaoquanvideoplus.videocreate.mvp.m

import com.cytelix.module.http.http.BaseResponseSubscriber
import com.cytelix.module.http.http.RxManager
import com.cytelix.piaoquanvideoplus.api.CreateService
import com.cytelix.piaoquanvideoplus.bean.Music
import com.cytelix.piaoquanvideoplus.bean.Tag
import com.cytelix.piaoquanvideoplus.common.rxManager
import com.cytelix.piaoquanvideoplus.videocreate.VideoClipBgMusicBean
import com.cytelix.piaoquanvideoplus.videocreate.mvp.v.IAudioMarkContentContract

class AudioMarkContentModel:IAudioMarkContentContract.Model{

    /**
     * Collects the subscriptions from the tag, list and single-track requests; being an overridden
     * var, it can be replaced by whoever holds the model.
     */
    override var mRxManager: RxManager = RxManager()

    override fun listRhythmMusicTag(parentTagId: Long,  response: BaseResponseSubscriber<List<Tag>>?) {
        mRxManager.add(CreateService.getInstance().listRhythmMusicTag(parentTagId)
                .subscribe(response))
    }

    override fun listRhythmMusic(tagId: Long,pageNum: Int,pageSize: Int, parentTagId: Long, response: BaseResponseSubscriber<List<Music>>?) {
        mRxManager.add(CreateService.getInstance().listRhythmMusic(tagId, pageNum, pageSize,parentTagId)
                .subscribe(response))
    }

    override fun getRhythmMusicData(originType: Int, musicId: String?, response: BaseResponseSubscriber<Music>?) {
        // A null musicId is passed on as an empty string, so the service call always receives a
        // non-null id.
        mRxManager.add(CreateService.getInstance().getRhythmMusicData(originType, musicId ?: "")
                .subscribe(response))
    }

    override fun musicSearch(keyWord: String, pageNo: Int, pageSize: Int, response: BaseResponseSubscriber<VideoClipBgMusicBean>?) {
        // This subscription is registered with the imported rxManager, not with this model's
        // mRxManager.
        rxManager.add(CreateService.getInstance().musicSearch(keyWord,pageNo,pageSize)
                .subscribe(response))
    }


}
