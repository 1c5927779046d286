/*
 * Renders a video's top-level comments, each with a nested list of reply rows built by hand inside
 * a LinearLayout, plus praise/step icons and counts. A full bind runs both bindPraiseStep and
 * bindSecondComments. A payload bind reruns only one of them, so a toggle or a reply load does not
 * redraw the whole row. Reply rows send clicks, long clicks and deletes to the
 * SecondCommentActionListener. A long press also opens an attached popup whose delete option is
 * enabled for the reply's author or the video's author.
 */
package com.cytelix.piaoquanvideoplus.view.comment

import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.lxj.xpopup.XPopup
import com.cytelix.piaoquanvideoplus.R
import com.cytelix.piaoquanvideoplus.bean.CommentBean
import com.cytelix.piaoquanvideoplus.util.ToastUtil
import com.cytelix.piaoquanvideoplus.util.currentUser

/**
 * Payload markers for notifyItemChanged. Only PAYLOAD_PRAISE_STEP is tested by value; any other
 * payload falls through to rebinding the replies.
 */
const val PAYLOAD_SECOND_COMMENT_EXPAND_ACTION = 1001
const val PAYLOAD_SECOND_COMMENT_LOADING = 1002
const val PAYLOAD_SECOND_COMMENT_LOAD_COMPLETE = 1003
const val PAYLOAD_PRAISE_STEP = 1004
const val PAYLOAD_SECOND_COMMENT_DELETE = 1005

/**
 * 状态：默认
 */
const val SECOND_STATUS_DEFAULT = 0
/**
 * 状态：展开部分二级评论
 */
const val SECOND_STATUS_EXPAND_PART = 1
/**
 * 状态：加载中
 */
const val SECOND_STATUS_EXPAND_LOADING = 2
/**
 * 状态：都展开了
 */
const val SECOND_STATUS_EXPAND_ALL = 3

/**
 * 视频评论列表：一级评论及其下展开的二级评论。payload 只重绑对应部分：PAYLOAD_PRAISE_STEP 重绑顶踩，其余重绑二级评论。
 */
class CommentAdapter(
    private val videoAuthorUid: Int,
    layoutResId: Int,
    data: MutableList<CommentBean>
) : BaseQuickAdapter<CommentBean, BaseViewHolder>(layoutResId, data), LoadMoreModule {

    /**
     * Stays null until set, and every callback uses a safe call, so reply actions are silently
     * ignored before a listener is attached.
     */
    private var secondCommentActionListener: SecondCommentActionListener? = null

    fun setSecondCommentActionListener(listener: SecondCommentActionListener) {
        secondCommentActionListener = listener
    }

    override fun convert(holder: BaseViewHolder, item: CommentBean) {
        holder.setText(R.id.comment_nick_name, item.nickName)
        holder.setText(R.id.comment_content, item.trimContent)
        holder.setText(R.id.comment_time, item.sendTimeDescr)
        bindPraiseStep(holder, item)
        bindSecondComments(holder, item)
    }

    override fun convert(holder: BaseViewHolder, item: CommentBean, payloads: List<Any>) {
        // If a praise payload arrives together with other payloads in one batch, only praise/step
        // is rebound and the replies are left as they were.
        if (payloads.contains(PAYLOAD_PRAISE_STEP)) {
            bindPraiseStep(holder, item)
        } else {
            bindSecondComments(holder, item)
        }
    }

    private fun bindPraiseStep(holder: BaseViewHolder, item: CommentBean) {
        holder.getView<ImageView>(R.id.comment_praise_icon).isSelected = item.praise == 1
        holder.getView<ImageView>(R.id.comment_step_icon).isSelected = item.stamp == 1
        // A count of zero or less shows an empty label instead of "0".
        holder.setText(R.id.comment_praise_count, if (item.praiseNumber > 0) item.praiseNumber.toString() else "")
        holder.setText(R.id.comment_step_count, if (item.stampNumber > 0) item.stampNumber.toString() else "")
    }

    /**
     * Collapsed, a comment shows its first visibleCount replies; expanded (isActionContainerSelected), all
     * loaded ones.
     */
    private fun bindSecondComments(holder: BaseViewHolder, item: CommentBean) {
        val list = holder.getView<LinearLayout>(R.id.second_comment_list)
        // Holders are recycled, so the old rows must be removed first; otherwise every rebind
        // would append duplicate replies.
        list.removeAllViews()
        val shown = if (item.isActionContainerSelected) item.secondVOs else item.secondVOs.take(item.visibleCount)
        shown.forEachIndexed { index, second ->
            val row = TextView(context)
            row.text = if (second.repliedNickName.isNotEmpty()) {
                "${second.nickName} 回复 ${second.repliedNickName}：${second.trimContent}"
            } else {
                "${second.nickName}：${second.trimContent}"
            }
            row.setOnClickListener {
                secondCommentActionListener?.onSecondCommentClick(second)
                // adapterPosition is read when the click happens, not at bind time, so the
                // position stays correct after items above it are inserted or removed.
                secondCommentActionListener?.onSecondCommentReplyClick(holder.adapterPosition, index, second)
            }
            row.setOnLongClickListener { view ->
                secondCommentActionListener?.onSecondCommentLongClick(item, second, index)
                // The popup flag is true when the current user wrote the reply or is the video
                // author.
                val mine = currentUser?.uid == second.uid
                XPopup.Builder(context).atView(view).asCustom(
                    CommentLongClickAttachPopup(context, mine || currentUser?.uid == videoAuthorUid,
                        object : CommentLongClickAttachPopup.OnLongClickListener {
                            override fun onReport() {
                                ToastUtil.showToast("举报成功")
                            }

                            override fun onDelete() {
                                secondCommentActionListener?.onSecondCommentDeleteClick(item.id, holder.adapterPosition, index, second.id)
                            }
                        })
                ).show()
                // Returning true consumes the long press, so the row's click listener does not
                // also fire.
                true
            }
            list.addView(row)
        }
        // The total is secondNumber but never less than the replies loaded. Example: collapsed,
        // secondNumber 5, 2 loaded, visibleCount 1, so more = 5 − 1 = 4 and the row shows
        // "展开4条回复". Expanded with all 5 shown, more = 0 and the container stays visible as "收起".
        // With no replies it is hidden.
        val more = item.secondNumber.coerceAtLeast(item.secondVOs.size) - shown.size
        holder.setGone(R.id.second_action_container, more <= 0 && !item.isActionContainerSelected)
        holder.setText(R.id.second_action_text, if (more > 0) "展开${more}条回复" else "收起")
    }
}
