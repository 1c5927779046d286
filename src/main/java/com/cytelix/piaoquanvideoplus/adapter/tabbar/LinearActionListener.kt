/*
 * Callbacks that a linear recommend feed page sends to its host; RecommendPagerAdapter hands one
 * to each RecommendFragment.
 */
package com.cytelix.piaoquanvideoplus.adapter.tabbar

interface LinearActionListener {

    /**
     * 跳转至首页tab
     */
    fun selectLinear()

    /**
     * 信息流页面初始化完成后
     */
    fun onLinearViewCreated()

    /**
     * 推荐信息流返回到第一个瀑布流页面
     */
    fun onPageBack()

}
