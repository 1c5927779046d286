/*
 * Wraps a VerticalDragLayout as a no-argument function that calls close(2) on it each time it is
 * invoked.
 */
package com.cytelix.piaoquanvideoplus.community.widget

import com.cytelix.piaoquanvideoplus.community.widget.gesture.VerticalDragLayout

class CloseDragLayoutAction(
    private val smartDragLayout: VerticalDragLayout
) : () -> Unit {
    override fun invoke() {
        smartDragLayout.close(2)
    }
}
