/*
 * A shared (String) -> Unit callback that ignores its argument, for calls that need a string
 * callback but no action.
 */
package com.cytelix.piaoquanvideoplus.videocreate.activity

object EmptyStringCallback:(String) -> Unit{
    override fun invoke(it: String) {

    }

}
