/*
 * Binds the second-level comment page: the first-level CommentBean uses item type 1 and its
 * SecondCommentBean replies use type 2, and both share one row layout. Both kinds bind user info
 * and praise through shared helpers, and the reply link is always hidden because this page shows
 * no deeper level. Praise taps pass level 1 or 2 to doCommentPraiseLogic, and any payload call
 * redraws only the praise part.
 */
package com.cytelix.piaoquanvideoplus.community.adapter

import android.widget.TextView
import androidx.core.content.ContextCompat
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.cytelix.piaoquanvideoplus.R
import com.cytelix.piaoquanvideoplus.bean.CommentBean
import com.cytelix.piaoquanvideoplus.bean.SecondCommentBean
import com.cytelix.piaoquanvideoplus.common.doCommentPraiseLogic
import com.cytelix.piaoquanvideoplus.community.Constants
import com.cytelix.piaoquanvideoplus.imageloader.ImageLoader
import com.cytelix.piaoquanvideoplus.util.Utils
import com.cytelix.piaoquanvideoplus.util.doAfterLogin
import com.shuyu.gsyvideoplayer.utils.CommonUtil

/**
 * 二级评论页：第 0 项为一级评论(view type 1)，其后为它的回复(view type 2)。payload 1 只刷新点赞。
 */
class CommunityCommentSecondAdapter(data: MutableList<MultiItemEntity>, private val authorId: Int) :
    BaseMultiItemQuickAdapter<MultiItemEntity, BaseViewHolder>(data), LoadMoreModule {

    /**
     * Both item types inflate the same layout, so rows differ only in how convert binds them.
     */
    init {
        addItemType(1, R.layout.layout_item_community_comment)
        addItemType(2, R.layout.layout_item_community_comment)
    }

    override fun convert(holder: BaseViewHolder, item: MultiItemEntity) {
        when (item) {
            is CommentBean -> {
                bindUser(holder, item.avatarUrl, item.nickName, item.uid)
                holder.setText(R.id.community_comment_item_content, item.trimContent)
                holder.setText(R.id.community_comment_item_time, item.sendTimeDescr)
                // The reply-count link is hidden because replies are already listed on this page.
                holder.setGone(R.id.community_comment_item_reply_text, true)
                bindPraise(holder, item.praise, item.praiseNumber)
                holder.getView<TextView>(R.id.community_comment_item_praise_text).setOnClickListener { view ->
                    doAfterLogin(context) {
                        // The animation plays only when the comment is not yet praised; the state
                        // sent is the one seen at bind time.
                        if (item.praise != 1) Constants.showPraiseAnimation(context, view)
                        // Level 1 is used because this row is the first-level comment shown at the
                        // top of the page.
                        doCommentPraiseLogic(item.id, item.praise, 1)
                    }
                }
            }
            is SecondCommentBean -> {
                // The author tag in bindUser compares against the same authorId as the first-level
                // adapter, so replies from the video's author are marked too.
                bindUser(holder, item.avatarUrl, item.nickName, item.uid)
                // 回复的不是一级评论时显示被回复人
                holder.setText(
                    R.id.community_comment_item_content,
                    if (item.repliedNickName.isNotEmpty()) "回复 ${item.repliedNickName}：${item.trimContent}" else item.trimContent
                )
                holder.setText(R.id.community_comment_item_time, item.sendTimeDescr)
                holder.setGone(R.id.community_comment_item_reply_text, true)
                bindPraise(holder, item.praise, item.praiseNumber)
                holder.getView<TextView>(R.id.community_comment_item_praise_text).setOnClickListener { view ->
                    doAfterLogin(context) {
                        if (item.praise != 1) Constants.showPraiseAnimation(context, view)
                        // Level 2 tells doCommentPraiseLogic that the id belongs to a reply, not a
                        // first-level comment.
                        doCommentPraiseLogic(item.id, item.praise, 2)
                    }
                }
            }
        }
    }

    /**
     * The payload values are not examined, so any payload redraws only praise; item types other
     * than these two redraw nothing.
     */
    override fun convert(holder: BaseViewHolder, item: MultiItemEntity, payloads: List<Any>) {
        when (item) {
            is CommentBean -> bindPraise(holder, item.praise, item.praiseNumber)
            is SecondCommentBean -> bindPraise(holder, item.praise, item.praiseNumber)
        }
    }

    /**
     * This is shared by both item types, which carry the same user fields under different bean
     * classes.
     */
    private fun bindUser(holder: BaseViewHolder, avatarUrl: String, nickName: String, uid: Int) {
        ImageLoader.with(context).asCircle().url(avatarUrl).into(holder.getView(R.id.community_comment_item_avatar))
        holder.setText(R.id.community_comment_item_nick, nickName)
        holder.setGone(R.id.community_comment_item_author_tag, uid != authorId)
    }

    /**
     * It takes primitive values so both bean types can use it; praise == 1 means already praised.
     */
    private fun bindPraise(holder: BaseViewHolder, praise: Int, praiseNumber: Int) {
        val praiseText = holder.getView<TextView>(R.id.community_comment_item_praise_text)
        // Zero or negative counts leave the text empty.
        praiseText.text = if (praiseNumber > 0) Utils.formatCount(praiseNumber) else ""
        val icon = ContextCompat.getDrawable(
            context,
            if (praise == 1) R.mipmap.ic_community_praise_pressed else R.mipmap.ic_community_praise
        )
        // The icon is bounded to 18dp, because setCompoundDrawables uses the bounds the drawable
        // already has.
        val size = CommonUtil.dip2px(context, 18f)
        icon?.setBounds(0, 0, size, size)
        praiseText.setCompoundDrawables(icon, null, null, null)
        praiseText.setTextColor(ContextCompat.getColor(context, if (praise == 1) R.color.theme_color else R.color.c666666))
    }
}
