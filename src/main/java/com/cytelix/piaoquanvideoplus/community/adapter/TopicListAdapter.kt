/*
 * Binds topic rows: a rounded cover image, the name with a leading topic icon, the participant
 * count and a join or select button. The constructor's type decides whether the button shows
 * subscription state (1) or stays unselected (2). Any payload call rebinds only the button and the
 * participant count.
 */
package com.cytelix.piaoquanvideoplus.community.adapter

import android.text.SpannableString
import android.widget.ImageView
import androidx.core.content.ContextCompat
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.cytelix.piaoquanvideoplus.R
import com.cytelix.piaoquanvideoplus.community.bean.TopicInfo
import com.cytelix.piaoquanvideoplus.imageloader.ImageLoader
import com.cytelix.piaoquanvideoplus.util.Utils
import com.cytelix.piaoquanvideoplus.view.widget.span.CenterAlignImageSpan
import com.shuyu.gsyvideoplayer.utils.CommonUtil

/**
 * 话题列表适配器。type 1：热门话题，按钮显示加入状态；type 2：发布时选择话题，按钮用于选中。
 */
class TopicListAdapter(data: MutableList<TopicInfo>, private val type: Int = 1) :
    BaseQuickAdapter<TopicInfo, BaseViewHolder>(R.layout.layout_item_recommend_topic, data), LoadMoreModule {

    override fun convert(holder: BaseViewHolder, item: TopicInfo) {
        ImageLoader.getInstance().displayRoundImage(
            item.image916Path,
            holder.getView(R.id.recommend_topic_item_image),
            10f
        )
        // The icon is bounded to 15dp so the image span has a size when it is drawn.
        val res = ContextCompat.getDrawable(context, R.drawable.ic_community_topic_18_white)
        res?.setBounds(0, 0, CommonUtil.dip2px(context, 15f), CommonUtil.dip2px(context, 15f))
        val spannable = SpannableString("# ${item.name}")
        // The span covers index 0, the '#' character, so the icon is shown in its place and the
        // text after it stays.
        spannable.setSpan(CenterAlignImageSpan(res), 0, 1, 0)
        holder.setText(R.id.recommend_topic_item_name, spannable)
        holder.setText(
            R.id.recommend_topic_item_join_count_text,
            "${Utils.formatCount(item.participantNum)} 人参与"
        )
        val joinButton = holder.getView<ImageView>(R.id.recommend_topic_item_join_button)
        // With type 2 the unselected image is always set here, whatever the subscription state.
        if (type == 1 && item.hasSubscribed()) {
            joinButton.setImageResource(R.drawable.ic_select_yellow)
        } else {
            joinButton.setImageResource(R.drawable.ic_un_select_white)
        }
    }

    /**
     * Any payload, for example after a subscription change, redraws just the button and the
     * participant count, leaving the image and name as they are.
     */
    override fun convert(holder: BaseViewHolder, item: TopicInfo, payloads: List<Any>) {
        // 只刷新加入状态
        holder.getView<ImageView>(R.id.recommend_topic_item_join_button).setImageResource(
            if (type == 1 && item.hasSubscribed()) R.drawable.ic_select_yellow else R.drawable.ic_un_select_white
        )
        holder.setText(
            R.id.recommend_topic_item_join_count_text,
            "${Utils.formatCount(item.participantNum)} 人参与"
        )
    }
}
