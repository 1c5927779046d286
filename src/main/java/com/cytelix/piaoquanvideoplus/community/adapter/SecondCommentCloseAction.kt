/*
 * A function object that, when invoked, closes the given VerticalDragLayout by calling close(1).
 */
package com.cytelix.piaoquanvideoplus.community.adapter

import com.cytelix.piaoquanvideoplus.community.widget.gesture.VerticalDragLayout

internal class SecondCommentCloseAction(private val smartDragLayout: VerticalDragLayout) : () -> Unit {
    override fun invoke() {
        smartDragLayout.close(1)
    }
}
