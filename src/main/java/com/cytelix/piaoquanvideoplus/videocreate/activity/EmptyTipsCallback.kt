/*
 * A shared no-argument callback that does nothing, for calls that need a callback but no action.
 */
package com.cytelix.piaoquanvideoplus.videocreate.activity

object EmptyTipsCallback : (() -> Unit){
    override fun invoke() {
     }

}
