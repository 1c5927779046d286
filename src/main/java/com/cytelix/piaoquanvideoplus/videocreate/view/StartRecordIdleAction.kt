/*
 * A shared no-op action with the same () -> Unit type as the record actions.
 */
package com.cytelix.piaoquanvideoplus.videocreate.view

internal object StartRecordIdleAction : () -> Unit {
    override fun invoke() {
    }
}
