/*
 * Binds first-level comment rows: avatar, nickname, author tag, content, time, a praise button and
 * a reply-count link. The full convert binds everything and attaches click listeners, while the
 * payload convert redraws only the praise part or the reply part. A praise tap goes through
 * doAfterLogin to doCommentPraiseLogic and changes no row views itself. A reply tap builds the
 * second-level comment overlay inside the hosting detail activity.
 */
package com.cytelix.piaoquanvideoplus.community.adapter

import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.cytelix.piaoquanvideoplus.R
import com.cytelix.piaoquanvideoplus.bean.CommentBean
import com.cytelix.piaoquanvideoplus.common.doCommentPraiseLogic
import com.cytelix.piaoquanvideoplus.community.Constants
import com.cytelix.piaoquanvideoplus.community.activity.CommunityVideoDetailActivity
import com.cytelix.piaoquanvideoplus.community.widget.comment.CommunityCommentSecondView
import com.cytelix.piaoquanvideoplus.community.widget.gesture.VerticalDragLayout
import com.cytelix.piaoquanvideoplus.imageloader.ImageLoader
import com.cytelix.piaoquanvideoplus.util.Utils
import com.cytelix.piaoquanvideoplus.util.doAfterLogin
import com.shuyu.gsyvideoplayer.utils.CommonUtil

/**
 * 社区视频的一级评论列表。payload 1 只刷新点赞，payload 2 只刷新回复数。
 * 点击回复数在详情页的评论容器中打开该评论的二级评论页。
 */
class CommunityCommentAdapter(data: MutableList<CommentBean>, private val authorId: Int) :
    BaseQuickAdapter<CommentBean, BaseViewHolder>(R.layout.layout_item_community_comment, data), LoadMoreModule {

    override fun convert(holder: BaseViewHolder, item: CommentBean) {
        ImageLoader.with(context).asCircle().url(item.avatarUrl).into(holder.getView(R.id.community_comment_item_avatar))
        holder.setText(R.id.community_comment_item_nick, item.nickName)
        // The author tag is visible only when the commenter's uid equals the authorId passed into
        // the constructor.
        holder.setGone(R.id.community_comment_item_author_tag, item.uid != authorId)
        holder.setText(R.id.community_comment_item_content, item.trimContent)
        holder.setText(R.id.community_comment_item_time, item.sendTimeDescr)
        bindPraise(holder, item)
        bindReply(holder, item)
        // The listener is reattached on each full bind, so item.praise is the state seen at bind
        // time.
        holder.getView<TextView>(R.id.community_comment_item_praise_text).setOnClickListener { view ->
            doAfterLogin(context) {
                // The animation plays only when the comment is not yet praised (praise != 1), so
                // un-praising a comment shows no animation.
                if (item.praise != 1) {
                    Constants.showPraiseAnimation(context, view)
                }
                // The third argument 1 marks a first-level comment; the second-level adapter
                // passes 2 for replies.
                doCommentPraiseLogic(item.id, item.praise, 1)
            }
        }
        holder.getView<TextView>(R.id.community_comment_item_reply_text).setOnClickListener {
            showSecondComment(item)
        }
    }

    /**
     * Each payload value is handled in order; values other than 1 and 2 are ignored, so such a
     * call redraws nothing.
     */
    override fun convert(holder: BaseViewHolder, item: CommentBean, payloads: List<Any>) {
        payloads.forEach {
            when (it) {
                1 -> bindPraise(holder, item)
                2 -> bindReply(holder, item)
            }
        }
    }

    private fun bindPraise(holder: BaseViewHolder, item: CommentBean) {
        val praiseText = holder.getView<TextView>(R.id.community_comment_item_praise_text)
        // A count of 0 or less shows empty text instead of a "0", so only the icon remains.
        praiseText.text = if (item.praiseNumber > 0) Utils.formatCount(item.praiseNumber) else ""
        val icon = ContextCompat.getDrawable(
            context,
            if (item.praise == 1) R.mipmap.ic_community_praise_pressed else R.mipmap.ic_community_praise
        )
        // setCompoundDrawables draws a drawable only at the bounds it already has, so the icon is
        // given an 18dp square first.
        val size = CommonUtil.dip2px(context, 18f)
        icon?.setBounds(0, 0, size, size)
        praiseText.setCompoundDrawables(icon, null, null, null)
        praiseText.setTextColor(
            ContextCompat.getColor(context, if (item.praise == 1) R.color.theme_color else R.color.c666666)
        )
    }

    private fun bindReply(holder: BaseViewHolder, item: CommentBean) {
        // The row is hidden when there are no replies, for example secondNumber 0; with 3 replies
        // it reads "共3条回复 >".
        holder.setGone(R.id.community_comment_item_reply_text, item.secondNumber <= 0)
        holder.setText(R.id.community_comment_item_reply_text, "共${item.secondNumber}条回复 >")
    }

    /** 二级评论页放在可下拉关闭的浮层中，关闭后浮层容器离开父布局 */
    private fun showSecondComment(item: CommentBean) {
        // This does nothing unless the context resolves to a CommunityVideoDetailActivity, since
        // the container comes from that activity.
        val activity = CommonUtil.scanForActivity(context) as? CommunityVideoDetailActivity ?: return
        val container = activity.generateCommentContainer()
        val dragLayout = VerticalDragLayout(activity)
        // -1 is MATCH_PARENT, so the drag layout fills the container.
        container.setContentView(dragLayout, ViewGroup.LayoutParams(-1, -1))
        val secondView = CommunityCommentSecondView(activity, item.videoId, item, authorId)
        secondView.id = R.id.second_comment_view
        // The second view's close action is handed the drag layout, so closing goes through the
        // drag layout and not straight to the container.
        secondView.setCloseListener(SecondCommentCloseAction(dragLayout))
        dragLayout.addView(secondView, FrameLayout.LayoutParams(-1, -1))
        // Closing the drag layout is routed to SwipeBackCloseListener, which is given the
        // container.
        dragLayout.setOnCloseListener(SwipeBackCloseListener(container))
        dragLayout.open(2)
        // Loading starts only after the view is attached inside the opened drag layout.
        secondView.request()
    }
}
