/*
 * View-type ids for search history, hot search and description rows.
 */
package com.cytelix.piaoquanvideoplus.adapter

const val ITEM_TYPE_SEARCH_HISTORY = 1

const val ITEM_TYPE_SEARCH_HOT = 2

const val ITEM_TYPE_SEARCH_DESC = 3
