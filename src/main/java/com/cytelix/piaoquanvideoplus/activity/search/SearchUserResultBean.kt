/*
 * Holds a count alongside the list of user rows for a user search.
 */
package com.cytelix.piaoquanvideoplus.activity.search

data class SearchUserResultBean(
    var count: Int,
    var users: List<SearchUserBean>
)
