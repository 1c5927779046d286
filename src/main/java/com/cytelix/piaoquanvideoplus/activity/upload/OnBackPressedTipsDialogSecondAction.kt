/*
 * Empty no-argument callback: invoking it does nothing and returns Unit.
 */
package com.cytelix.piaoquanvideoplus.activity.upload

object OnBackPressedTipsDialogSecondAction : () -> Unit {

    override fun invoke() {

    }
}
