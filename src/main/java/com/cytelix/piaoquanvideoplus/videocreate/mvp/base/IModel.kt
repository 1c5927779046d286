/*
 * Model lifecycle hooks. The default onDestory clears the model's RxManager, so implementers must
 * provide one.
 */
package com.cytelix.piaoquanvideoplus.videocreate.mvp.base

import com.cytelix.module.http.http.RxManager

interface IModel {
    fun onStart() {}
    fun onDestory() {
        mRxManager.clear()
    }
    var mRxManager : RxManager
}
