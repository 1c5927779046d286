/*
 * String callback that ignores the value it receives and does nothing.
 */
package com.cytelix.piaoquanvideoplus.videocreate.activity

internal object EditTipsInputCallback  : (String)->Unit{
    override fun invoke(it: String) {

    }
}
