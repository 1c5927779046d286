/*
 * Holds one content view at a time and can remove itself from its parent.
 */
package com.cytelix.piaoquanvideoplus.community.widget.gesture

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

/**
 * 评论等浮层的容器：放入一个内容 View，关闭时由 breakFreeParent 从父布局中移除自己。
 */
class GestureSwipeBackLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : FrameLayout(context, attrs) {

    fun setContentView(view: View, params: ViewGroup.LayoutParams) {
        // Old content goes first and the new view leaves its current parent, because addView
        // throws for a view that already has one.
        removeAllViews()
        (view.parent as? ViewGroup)?.removeView(view)
        addView(view, params)
    }

    fun breakFreeParent() {
        (parent as? ViewGroup)?.removeView(this)
    }
}
