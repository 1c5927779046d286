/*
 * Loads rhythm-music tags for the audio-mark contract: it asks CreateService for the children of
 * parentTagId, subscribes the given subscriber, and keeps the subscription in mRxManager.
 */
package com.cytelix.piaoquanvideoplus.videocreate.mvp.m

import com.cytelix.module.http.http.BaseResponseSubscriber
import com.cytelix.module.http.http.RxManager
import com.cytelix.piaoquanvideoplus.api.CreateService
import com.cytelix.piaoquanvideoplus.bean.Tag
import com.cytelix.piaoquanvideoplus.videocreate.mvp.v.IAudioMarkContract

class AudioMaterialModel:IAudioMarkContract.Model{

    override var mRxManager: RxManager = RxManager()

    override fun listRhythmMusicTag(parentTagId: Long, response: BaseResponseSubscriber<List<Tag>>?) {
        mRxManager.add(CreateService.getInstance().listRhythmMusicTag(parentTagId)
                .subscribe(response))

    }


}
