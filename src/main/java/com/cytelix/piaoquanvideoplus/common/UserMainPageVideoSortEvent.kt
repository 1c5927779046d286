/*
 * Data class carrying one integer sort type, compared by value.
 */
package com.cytelix.piaoquanvideoplus.common

data class UserMainPageVideoSortEvent(val sortType: Int)
