/*
 * Top-level page codes, of the same Int type as AdPositionInfoVO.showPage.
 */
package com.cytelix.advertisement.bean

const val SHOW_PAGE_RECOMMEND = 1
const val SHOW_PAGE_SPLASH = 4
