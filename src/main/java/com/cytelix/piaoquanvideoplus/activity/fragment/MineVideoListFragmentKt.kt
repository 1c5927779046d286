/*
 * Shared constants: a list page size of 10 and three distinct list-type codes, 1 to 3.
 */
package com.cytelix.piaoquanvideoplus.activity.fragment

const val MINE_VIDEO_LIST_PAGE_SIZE = 10

const val MINE_VIDEO_LIST_VIDEO = 1
const val MINE_VIDEO_LIST_FAVORITE = 2
const val MINE_VIDEO_LIST_SHARE = 3
