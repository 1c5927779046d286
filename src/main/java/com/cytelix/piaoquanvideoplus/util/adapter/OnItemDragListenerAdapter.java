/*
 * Implements every drag callback of the adapter library's item-drag listener as a no-op. An
 * instance used as is ignores drags, and a subclass handles only the stages it overrides.
 */
package com.cytelix.piaoquanvideoplus.util.adapter;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.listener.OnItemDragListener;

/**
 * OnItemDragListener with empty bodies, so callers override only what they need.
 */
public class OnItemDragListenerAdapter implements OnItemDragListener {

    @Override
    public void onItemDragStart(RecyclerView.ViewHolder viewHolder, int pos) {
    }

    @Override
    public void onItemDragMoving(RecyclerView.ViewHolder source, int from, RecyclerView.ViewHolder target, int to) {
    }

    @Override
    public void onItemDragEnd(RecyclerView.ViewHolder viewHolder, int pos) {
    }
}
