package com.cytelix.piaoquanvideoplus.common

/**
 * @desc   :搜索按钮埋点
 */
data class SearchButtonParams(
        val objectType: String = "shanyinApp_searchButton",
        val businessType: String = "buttonClick"
)
