/*
 * Pairs a search's video results with its user results in one object.
 */
package com.cytelix.piaoquanvideoplus.activity.search

data class SearchAllResultBean(
    var videos: SearchVideoResultBean,
    var user: SearchUserResultBean
)
