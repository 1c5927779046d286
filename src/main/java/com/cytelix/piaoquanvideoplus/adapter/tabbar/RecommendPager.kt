/*
 * Holds the page type for one recommend pager page; RecommendPagerAdapter compares pages by this
 * value.
 */
package com.cytelix.piaoquanvideoplus.adapter.tabbar

data class RecommendPager(val type: Int)
