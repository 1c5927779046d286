package com.cytelix.piaoquanvideoplus.util.layoutmanager

import androidx.recyclerview.widget.StaggeredGridLayoutManager

/**
 * Staggered grid of the recommend lists.
 */
class StaggeredRecommendLayoutManager(spanCount: Int, orientation: Int) :
    StaggeredGridLayoutManager(spanCount, orientation)
