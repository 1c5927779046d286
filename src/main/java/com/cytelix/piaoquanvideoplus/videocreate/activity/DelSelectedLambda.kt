/*
 * Adapts a no-argument callback to a String callback and ignores the string.
 */
package com.cytelix.piaoquanvideoplus.videocreate.activity

class DelSelectedLambda(val ok: () -> Unit) : (String) -> Unit {

    override fun invoke(it: String) = ok()
}
