/*
 * Carries a search keyword together with a page number and page size for paging.
 */
package com.cytelix.piaoquanvideoplus.videocreate

data class MusicSearchRequestBody(
    val keyWord: String,
    val pageNo: Int,
    val pageSize: Int
)
