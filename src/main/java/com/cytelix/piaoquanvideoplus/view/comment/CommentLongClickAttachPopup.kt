package com.cytelix.piaoquanvideoplus.view.comment

import android.content.Context
import android.view.View
import android.widget.TextView
import com.lxj.xpopup.core.AttachPopupView
import com.cytelix.piaoquanvideoplus.R

/**
 * 长按评论弹出的举报/删除菜单；canDelete 为 false 时只有举报。点选后关闭。
 */
class CommentLongClickAttachPopup(
    context: Context,
    private val canDelete: Boolean,
    private val listener: OnLongClickListener
) : AttachPopupView(context) {

    interface OnLongClickListener {
        fun onReport()
        fun onDelete()
    }

    override fun getImplLayoutId(): Int = R.layout.layout_comment_long_click_popup

    override fun onCreate() {
        super.onCreate()
        findViewById<TextView>(R.id.comment_popup_delete).visibility = if (canDelete) View.VISIBLE else View.GONE
        findViewById<TextView>(R.id.comment_popup_report).setOnClickListener {
            dismiss()
            listener.onReport()
        }
        findViewById<TextView>(R.id.comment_popup_delete).setOnClickListener {
            dismiss()
            listener.onDelete()
        }
    }
}
