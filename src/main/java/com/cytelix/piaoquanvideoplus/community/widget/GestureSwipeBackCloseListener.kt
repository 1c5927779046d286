/*
 * Close listener for a VerticalDragLayout that removes the given GestureSwipeBackLayout from its
 * parent when the drag closes; opening does nothing.
 */
package com.cytelix.piaoquanvideoplus.community.widget

import android.view.ViewGroup
import com.cytelix.piaoquanvideoplus.community.widget.gesture.GestureSwipeBackLayout
import com.cytelix.piaoquanvideoplus.community.widget.gesture.VerticalDragLayout

class GestureSwipeBackCloseListener(private val gestureSwipeBackLayout: GestureSwipeBackLayout) :
    VerticalDragLayout.OnCloseListener {
    override fun onOpen() {
    }

    /**
     * Nothing happens if the layout has no parent or its parent is not a ViewGroup.
     */
    override fun onClose() {
        (gestureSwipeBackLayout.parent as? ViewGroup)?.removeView(gestureSwipeBackLayout)
    }

}
