package com.cytelix.piaoquanvideoplus.activity.fragment.main

/**
 * A tab of the mine page: its page type and whether it has favorites.
 */
data class MineTab(val pageType: Int, val hasFavorite: Boolean = true)
