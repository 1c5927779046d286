/*
 * Adds drag-to-reorder to a quick adapter, limited to horizontal moves. The init block installs a
 * custom touch callback and an ItemTouchHelper built on it. The long-press setting then picks what
 * starts a drag: a long press when true, or the first touch down when false. With either trigger,
 * a drag starts only when dragging is enabled and the adapter holds more than one item.
 */
package com.cytelix.piaoquanvideoplus.videocreate.adapter.module

import android.view.MotionEvent
import android.view.View
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.BaseDraggableModule
import com.cytelix.piaoquanvideoplus.R

class ExpandDraggableModule(private val baseQuickAdapter: BaseQuickAdapter<*, *>) : BaseDraggableModule(baseQuickAdapter) {

    init {
        // The custom callback must be assigned before the helper is built, because the helper is
        // created from it.
        itemTouchHelperCallback = ExpandDragAndSwipeCallback(this)
        // Only left and right drag moves are allowed, which fits a horizontal strip of items.
        itemTouchHelperCallback.setDragMoveFlags(ItemTouchHelper.LEFT or ItemTouchHelper.RIGHT)
        itemTouchHelper = ItemTouchHelper(itemTouchHelperCallback)
    }

    override var isDragOnLongPressEnabled: Boolean = true
        set(value) {
            field = value

            // The two triggers exclude each other: each branch sets one listener and clears the
            // other.
            if (value) {
                mOnToggleViewTouchListener = null
                mOnToggleViewLongClickListener = object : View.OnLongClickListener {
                    override fun onLongClick(view: View?): Boolean {
                        if (isDragEnabled && baseQuickAdapter.data.size > 1) {
                            // The view's tag under this id is cast to the holder that gets
                            // dragged.
                            itemTouchHelper.startDrag(view?.getTag(R.id.BaseQuickAdapter_viewholder_support) as RecyclerView.ViewHolder)
                        }
                        // The long click is consumed even when no drag starts, for example when
                        // the list holds only one item.
                        return true
                    }
                }
            } else {
                mOnToggleViewTouchListener = object : View.OnTouchListener {
                    override fun onTouch(view: View?, motionEvent: MotionEvent): Boolean {
                        // Only ACTION_DOWN is handled and consumed. Every other event returns
                        // false and passes on.
                        if (motionEvent.action == MotionEvent.ACTION_DOWN && !isDragOnLongPressEnabled) {
                            if (isDragEnabled && baseQuickAdapter.data.size > 1) {
                                itemTouchHelper.startDrag(view?.getTag(R.id.BaseQuickAdapter_viewholder_support) as RecyclerView.ViewHolder)
                            }
                            return true
                        }
                        return false
                    }
                }
                mOnToggleViewLongClickListener = null
            }
        }
}
