/*
 * Mutable data holder pairing a text label and an optional tempo config with selected and
 * unselected icon ints.
 */
package com.cytelix.piaoquanvideoplus.musicvideoplus.view

data class CardPointModelConfig(
    var modelTxt: String?,
    var customTempoModel: TempoModelConfig?,
    var selectIcon: Int,
    var unSelectIcon: Int
) {
}
