/*
 * Empty no-argument callback: invoking it does nothing and returns Unit.
 */
package com.cytelix.piaoquanvideoplus.activity.upload

object OnBackPressedTipsDialogFirstAction : () -> Unit {

    override fun invoke() {

    }
}
