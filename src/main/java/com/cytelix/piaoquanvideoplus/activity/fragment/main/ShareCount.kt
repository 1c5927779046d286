/*
 * Mutable holder for one share count, compared and copied by value.
 */
package com.cytelix.piaoquanvideoplus.activity.fragment.main

data class ShareCount(
    var count: Int
)
