package com.cytelix.piaoquanvideoplus.view.recycler

/**
 * Page events of a [PagerLayoutManager]: one full-size item a page.
 */
interface OnPagerListener {
    /** The first page has been laid out. */
    fun onInitComplete()

    /** [position] settled as the current page; [isBottom] when it is the last one. */
    fun onPageSelected(position: Int, isBottom: Boolean)

    /** The page at [position] left the screen; [isNext] when the list moved forward past it. */
    fun onPageRelease(isNext: Boolean, position: Int)
}
