/*
 * Extends the library's drag-and-swipe callback for a draggable adapter module, overriding only
 * the move check.
 */
package com.cytelix.piaoquanvideoplus.videocreate.adapter.module;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.dragswipe.DragAndSwipeCallback;
import com.chad.library.adapter.base.module.BaseDraggableModule;

public class ExpandDragAndSwipeCallback extends DragAndSwipeCallback {
    public ExpandDragAndSwipeCallback(BaseDraggableModule adapter) {
        super(adapter);
    }
    /**
     * Accepts every move and never calls the superclass onMove, so any move handling in the
     * superclass is skipped.
     */
    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target){
        return true;
    }
}
