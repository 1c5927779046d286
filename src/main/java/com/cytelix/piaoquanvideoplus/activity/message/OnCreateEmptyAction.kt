/*
 * A shared no-op function object for callers that need a () -> Unit.
 */
package com.cytelix.piaoquanvideoplus.activity.message

object OnCreateEmptyAction : () -> Unit {
    override fun invoke() {}
}
