/*
 * Page indices for the grid and linear recommend pages.
 */
@file:JvmName("RecommendMainFragmentKt")

package com.cytelix.piaoquanvideoplus.activity.fragment.main

const val PAGE_RECOMMEND_STAGGERED = 0

const val PAGE_RECOMMEND_LINEAR = 1
