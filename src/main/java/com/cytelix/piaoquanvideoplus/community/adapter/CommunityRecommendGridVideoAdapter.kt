/*
 * Binds the two-column staggered recommend grid. In convert each cell's player is sized from the
 * video's aspect ratio, and the topic title, author and favorite count are bound, with click
 * listeners created per bind. Because a cell's column is known only after layout,
 * onViewAttachedToWindow hands the player its item, size, left or right tag and position. Any
 * payload rebinds only the favorite count and icon.
 */
package com.cytelix.piaoquanvideoplus.community.adapter

import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.cytelix.piaoquanvideoplus.R
import com.cytelix.piaoquanvideoplus.bean.VideoBean
import com.cytelix.piaoquanvideoplus.imageloader.ImageLoader
import com.cytelix.piaoquanvideoplus.player.CommunityGridVideoPlayer
import com.cytelix.piaoquanvideoplus.util.Utils
import com.shuyu.gsyvideoplayer.utils.CommonUtil
import kotlin.math.max
import kotlin.math.min

/**
 * 社区首页推荐的两列瀑布流。每项的播放器按视频宽高比定高(3:4 到 4:3 之间)，
 * 左右两列分别用 player_left / player_right 两个播放 tag。payload 1 只刷新点赞。
 */
class CommunityRecommendGridVideoAdapter(private val itemWidth: Int, layoutResId: Int, data: MutableList<VideoBean>) :
    BaseQuickAdapter<VideoBean, BaseViewHolder>(layoutResId, data), LoadMoreModule {

    override fun convert(holder: BaseViewHolder, item: VideoBean) {
        val player = holder.getView<CommunityGridVideoPlayer>(R.id.community_gird_video_player)
        // Setting the size here fixes the cell height before layout, so the staggered column
        // heights match the video shape.
        player.layoutParams = player.layoutParams.apply {
            width = itemWidth
            height = playerHeight(item)
        }
        val titleTV = holder.getView<TextView>(R.id.community_recommend_title_text)
        val topicInfo = item.topicInfo
        // For example, a topic named "cats" with a null title gives "# cats  "; with no topic, the
        // plain title is shown.
        titleTV.text = if (topicInfo != null) "# ${topicInfo.name}  ${item.title ?: ""}" else item.title
        if (topicInfo != null) {
            titleTV.setOnClickListener(TopicClickListener(topicInfo, this, holder, item))
        } else {
            // A recycled title view may still hold a previous row's topic listener, so the
            // listener is cleared and the view made unclickable.
            titleTV.setOnClickListener(null)
            titleTV.isClickable = false
        }
        ImageLoader.with(context).asCircle().url(item.user?.avatarUrl)
            .into(holder.getView(R.id.community_recommend_avatar_image))
        holder.setText(R.id.community_recommend_nick_text, item.user?.nickName)
        holder.getView<android.view.View>(R.id.community_recommend_avatar_image).setOnClickListener(AuthorAvatarClickListener(this, item))
        holder.getView<android.view.View>(R.id.community_recommend_nick_text).setOnClickListener(AuthorNickClickListener(this, item))
        bindFavorite(holder, item)
    }

    /**
     * Every payload call, whatever its value, redraws only the favorite count and icon.
     */
    override fun convert(holder: BaseViewHolder, item: VideoBean, payloads: List<Any>) {
        bindFavorite(holder, item)
    }

    /** 列在布局后才确定，所以播放器在挂到窗口时按所在列设置 */
    override fun onViewAttachedToWindow(holder: BaseViewHolder) {
        super.onViewAttachedToWindow(holder)
        // The adapter position is shifted by the header count; header, footer or load-more rows
        // fall outside data, and getOrNull returns early for them.
        val position = holder.layoutPosition - headerLayoutCount
        val item = data.getOrNull(position) ?: return
        // When the layout params are not staggered-grid params, the column is guessed from the
        // position's parity, for example position 3 goes to the right.
        val spanIndex = (holder.itemView.layoutParams as? StaggeredGridLayoutManager.LayoutParams)?.spanIndex ?: position % 2
        // getViewOrNull skips rows whose layout has no player view.
        holder.getViewOrNull<CommunityGridVideoPlayer>(R.id.community_gird_video_player)?.setPlayer(
            item, itemWidth, playerHeight(item),
            if (spanIndex == 1) CommunityGridVideoPlayer.PLAYER_RIGHT else CommunityGridVideoPlayer.PLAYER_LEFT,
            holder.layoutPosition
        )
    }

    /**
     * For example, with itemWidth 300: a 1920x1080 video has ratio 0.5625, which is clamped to
     * 0.75, so the height is 225; a 1080x1350 video has ratio 1.25, so the height is 375.
     */
    private fun playerHeight(item: VideoBean): Int {
        // A missing or non-positive dimension gives a square player, which also avoids dividing by
        // zero.
        if (item.realWidth <= 0 || item.realHeight <= 0) return itemWidth
        val ratio = item.realHeight.toFloat() / item.realWidth
        return (itemWidth * min(max(ratio, 0.75f), 4f / 3f)).toInt()
    }

    private fun bindFavorite(holder: BaseViewHolder, item: VideoBean) {
        val praiseText = holder.getView<TextView>(R.id.community_recommend_praise_text)
        // Zero favorites show empty text.
        praiseText.text = if (item.favoriteds > 0) Utils.formatCount(item.favoriteds) else ""
        val icon = ContextCompat.getDrawable(
            context,
            if (item.favorited) R.mipmap.ic_community_praise_pressed else R.mipmap.ic_community_praise
        )
        // The icon here is 16dp; it must be bounded before setCompoundDrawables.
        val size = CommonUtil.dip2px(context, 16f)
        icon?.setBounds(0, 0, size, size)
        praiseText.setCompoundDrawables(icon, null, null, null)
    }
}
