package com.cytelix.piaoquanvideoplus.activity.fragment

/**
 * Page type values that tell the fans list from the follow list.
 */
const val PAGE_TYPE_FANS = 1
const val PAGE_TYPE_FOLLOW = 2
