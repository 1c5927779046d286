/*
 * Declares one no-argument callback, onSelected, for implementers to supply.
 */
package com.cytelix.piaoquanvideoplus.view

interface HorizonSelectedListener {
    fun onSelected()
}
