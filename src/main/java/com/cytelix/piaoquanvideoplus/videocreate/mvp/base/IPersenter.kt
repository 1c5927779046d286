/*
 * Presenter lifecycle that also receives adapter item clicks and load-more requests. The registry
 * calls initView, onCreate and initData in that order.
 */
package com.cytelix.piaoquanvideoplus.videocreate.mvp.base

import com.chad.library.adapter.base.listener.OnItemClickListener
import com.chad.library.adapter.base.listener.OnLoadMoreListener

interface IPersenter : OnItemClickListener, OnLoadMoreListener {
    fun initView()
    fun initData() {}
    fun onCreate()
    fun onDestory()
}
