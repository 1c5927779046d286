/*
 * Model for the video detail contract that holds an RxManager; its lifecycle overrides only call
 * the interface's default behaviour.
 */
package com.cytelix.piaoquanvideoplus.musicvideoplus.user.mvp.m

import com.cytelix.module.http.http.RxManager
import com.cytelix.piaoquanvideoplus.musicvideoplus.user.mvp.v.IMineVideoDetailContract

class MineVideoDetailModel : IMineVideoDetailContract.IMineVideoDetailModel {
    override var mRxManager: RxManager = RxManager()
    var TAG: String? = javaClass.simpleName


    override fun onDestory() {
        super.onDestory()
    }
    override fun onStart() {
        super.onStart()
    }
}
