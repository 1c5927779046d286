/*
 * Three rhythm speeds (slow, medium and fast), each holding a label string in its mutable index
 * property.
 */
package com.cytelix.piaoquanvideoplus.musicvideoplus.view

enum class RhyType(var index: String) {
    RHY_SLOW("慢节奏"), RHY_MID("适中"), RHY_FAST("快节奏")
}
