package com.cytelix.piaoquanvideoplus.activity.fragment.main

/**
 * Direction codes; the two values must stay distinct.
 */
const val SCROLL_DIRECTION_UP = 1
const val SCROLL_DIRECTION_DOWN = 2
