package com.cytelix.piaoquanvideoplus.adapter.tabbar

import com.cytelix.piaoquanvideoplus.bean.VideoBean

interface StaggeredActionListener {

    /**
     * 切换至信息流
     */
    fun onVideoTaped(videoBean: VideoBean, position: Int, videos: List<VideoBean>)

    /**
     * 瀑布流页面初始化完成后
     */
    fun onStaggeredViewCreated()


}
