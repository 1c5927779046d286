package com.cytelix.piaoquanvideoplus.common

import com.cytelix.piaoquanvideoplus.bean.VideoCategoryBean

/**
 * The categories kept in preferences as JSON, in the user's order.
 */
data class CategoryCache(var currentCategories: MutableList<VideoCategoryBean> = ArrayList())
