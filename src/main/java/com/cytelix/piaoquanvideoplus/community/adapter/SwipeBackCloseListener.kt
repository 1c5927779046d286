/*
 * When the drag layout reports that it closed, removes the swipe-back layout from its parent, if
 * that parent is a ViewGroup.
 */
package com.cytelix.piaoquanvideoplus.community.adapter

import android.view.ViewGroup
import com.cytelix.piaoquanvideoplus.community.widget.gesture.GestureSwipeBackLayout
import com.cytelix.piaoquanvideoplus.community.widget.gesture.VerticalDragLayout

class SwipeBackCloseListener(private val gestureSwipeBackLayout: GestureSwipeBackLayout) : VerticalDragLayout.OnCloseListener {

    override fun onClose() {
        (gestureSwipeBackLayout.parent as? ViewGroup)?.removeView(gestureSwipeBackLayout)
    }

    /**
     * Opening needs no action here.
     */
    override fun onOpen() {

    }
}
