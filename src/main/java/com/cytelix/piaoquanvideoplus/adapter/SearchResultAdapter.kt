/*
 * Fills a mixed list of search results, where each entry's itemType picks both the row layout
 * registered in init and the branch of convert that fills it. The rows are user cards, section
 * headings with counts, a "more users" row with a loading state, video cards, hot-video cards and
 * an empty placeholder. Setting keyword builds a list of single characters. convert then passes
 * user nicknames and search video titles through highlight, which draws each matching character in
 * green.
 */
package com.cytelix.piaoquanvideoplus.adapter

import android.text.Html
import android.text.Spanned
import android.text.TextUtils
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.cytelix.piaoquanvideoplus.R
import com.cytelix.piaoquanvideoplus.activity.search.SearchHotVideo
import com.cytelix.piaoquanvideoplus.activity.search.SearchUserBean
import com.cytelix.piaoquanvideoplus.activity.search.UserResultDescItem
import com.cytelix.piaoquanvideoplus.activity.search.UserResultMoreItem
import com.cytelix.piaoquanvideoplus.activity.search.VideoResultDescItem
import com.cytelix.piaoquanvideoplus.bean.VideoBean
import com.cytelix.piaoquanvideoplus.imageloader.ImageLoader
import com.cytelix.piaoquanvideoplus.util.Utils
import com.cytelix.piaoquanvideoplus.util.adapter.BaseMultiItemExpandAdapter
import com.shuyu.gsyvideoplayer.utils.CommonUtil
import com.vdurmont.emoji.EmojiParser

/**
 * Item-type codes returned by MultiItemEntity.itemType. Each one needs a layout registered in the
 * adapter's init before a row of that type can be created.
 */
const val SEARCH_RESULT_ITEM_TYPE_USER = 1
const val SEARCH_RESULT_ITEM_TYPE_USER_DESC = 2
const val SEARCH_RESULT_ITEM_TYPE_MORE_USER = 3
const val SEARCH_RESULT_ITEM_TYPE_VIDEO_DESC = 4
const val SEARCH_RESULT_EMPTY = 5
const val SEARCH_RESULT_ITEM_TYPE_RECOMMEND_DESC = 6
const val SEARCH_HOT_VIDEO = 7

class SearchResultAdapter(data: MutableList<MultiItemEntity>) : BaseMultiItemExpandAdapter<MultiItemEntity, BaseViewHolder>(data) {
    init {
        addItemType(SEARCH_RESULT_ITEM_TYPE_USER_DESC, R.layout.layout_item_search_result_desc)
        addItemType(SEARCH_RESULT_ITEM_TYPE_VIDEO_DESC, R.layout.layout_item_search_result_desc)
        addItemType(SEARCH_RESULT_ITEM_TYPE_MORE_USER, R.layout.layout_item_search_result_more)
        addItemType(SEARCH_RESULT_ITEM_TYPE_USER, R.layout.layout_item_search_result_user)
        // Items whose itemType is 2018 share the video row layout with SEARCH_HOT_VIDEO items, so
        // both convert branches fill the same view IDs.
        addItemType(2018, R.layout.layout_item_search_result_video)
        // The empty placeholder has no convert branch, so its layout shows exactly as inflated.
        addItemType(SEARCH_RESULT_EMPTY, R.layout.layout_item_search_result_empty)
        addItemType(SEARCH_HOT_VIDEO, R.layout.layout_item_search_result_video)
        addItemType(SEARCH_RESULT_ITEM_TYPE_RECOMMEND_DESC, R.layout.layout_item_search_result_desc)
    }

    var keyword: String = ""
        set(value) {
            field = value
            // Only a value with non-blank content rebuilds the highlight list. A blank value is
            // stored in keyword alone, and the previous list stays.
            if (value.trim().isNotBlank()) {
                val keywordNoEmoji: String = EmojiParser.removeAllEmojis(value)
                val buffer: MutableList<Char> = mutableListOf()
                // Emojis are removed and the outer spaces trimmed, then characters are kept in
                // first-seen order without repeats. For "Cat cat" the list becomes C, a, t, space,
                // c, so inner spaces get highlighted too.
                keywordNoEmoji.trim().toCharArray().forEach { char ->
                    if (!buffer.contains(char)) {
                        buffer.add(char)
                    }
                }
                keywordHighlightWords = buffer.map { c ->
                    c.toString()
                }
            }
        }
    private var keywordHighlightWords: List<String> = mutableListOf()

    /**
     * Builds HTML one character at a time and has Html.fromHtml turn it into styled text. The
     * match ignores case, so for keyword "ab" and input "Bad", B and a come out green and d stays
     * plain.
     */
    private fun highlight(string: String?): Spanned {
        val builder: StringBuilder = StringBuilder()
        string!!.toCharArray().forEach { char ->
            val charStr = char.toString()
            // Each character is escaped before it is wrapped, so a title holding < or & renders as
            // text instead of being read as markup.
            val escaped = TextUtils.htmlEncode(charStr)
            builder.append(if (keywordHighlightWords.any { s -> s.toLowerCase() == charStr.toLowerCase() }) "<font color='#08B706'>$escaped</font>" else escaped)
        }
        return Html.fromHtml(builder.toString())
    }

    /**
     * Each item is cast to the class its itemType implies. An item reporting a type but being
     * another class makes the cast throw.
     */
    override fun convert(holder: BaseViewHolder, item: MultiItemEntity) {
        when (item.itemType) {
            SEARCH_RESULT_ITEM_TYPE_USER -> {
                val user: SearchUserBean = item as SearchUserBean
                ImageLoader.getInstance().displayCircleImage(user.wxUserInfoSimpleVO.avatarUrl, holder.getView(R.id.search_user_avatar_image))
                // Only vipStatus 1 shows the badge. Any other value makes it invisible while it
                // still takes up its space.
                holder.setVisible(R.id.search_user_avatar_vip_image, user.wxUserInfoSimpleVO.vipStatus == 1)
                holder.setText(R.id.search_user_nick_text, highlight(user.wxUserInfoSimpleVO.nickName))
                holder.setText(R.id.search_user_count_text, "视频${user.wxUserInfoSimpleVO.videos} · 播放${user.wxUserInfoSimpleVO.playCountFormatStr}")
                // With no covers, the whole cover container is removed; otherwise only the first
                // cover is drawn. Both branches set the container state because a recycled holder
                // may still carry the previous row's state.
                if (user.videoCoverVOs.isNullOrEmpty()) {
                    holder.setGone(R.id.search_user_cover_container, true)
                } else {
                    holder.setGone(R.id.search_user_cover_container, false)
                    ImageLoader.getInstance().displayRoundImage(user.videoCoverVOs!![0].coverImgPath, holder.getView(R.id.search_user_cover_image), 2F)
                }
            }
            SEARCH_RESULT_ITEM_TYPE_VIDEO_DESC -> {
                holder.setText(R.id.desc_text, "视频(${(item as VideoResultDescItem).count})")
            }
            SEARCH_RESULT_ITEM_TYPE_RECOMMEND_DESC -> {
                holder.setText(R.id.desc_text, "热门视频")
            }
            2018 -> {
                val video = (item as VideoBean)
                ImageLoader.getInstance().displayImage(video.coverImg?.coverImgPath, holder.getView(R.id.search_result_video_cover_image))
                // totalTime is multiplied by 1000 to give the millisecond value that stringForTime
                // formats, so 95 becomes 95000.
                holder.setText(R.id.search_result_video_duration_text, CommonUtil.stringForTime(video.totalTime * 1000))
                holder.setText(R.id.search_result_video_title_text, highlight(video.title ?: ""))
                holder.setText(R.id.search_result_video_author_text, "${Utils.getEllipsizeText(video.user?.nickName, 6)} · ${Utils.formatCountFor(video.playCount, "万")}播放")
            }
            SEARCH_RESULT_ITEM_TYPE_USER_DESC -> {
                holder.setText(R.id.desc_text, "用户(${(item as UserResultDescItem).count})")
            }
            SEARCH_RESULT_ITEM_TYPE_MORE_USER -> {
                val moreUserItem = item as UserResultMoreItem
                // Each branch sets both views because the same holder is reused for this row once
                // loading ends. While loading, the text is removed and the spinner shown;
                // afterwards it is the reverse, with the count.
                if (moreUserItem.loading) {
                    holder.setGone(R.id.search_user_more_text, true)
                    holder.setVisible(R.id.search_user_more_loading, true)

                } else {
                    holder.setGone(R.id.search_user_more_loading, true)
                    holder.setVisible(R.id.search_user_more_text, true)
                    holder.setText(R.id.search_user_more_text, "查看更多${moreUserItem.count}人")
                }

            }
            SEARCH_HOT_VIDEO -> {
                val hotVideo = (item as SearchHotVideo).videoEntity
                ImageLoader.getInstance().displayImage(hotVideo.coverImg?.coverImgPath, holder.getView(R.id.search_result_video_cover_image))
                holder.setText(R.id.search_result_video_duration_text, CommonUtil.stringForTime(hotVideo.totalTime * 1000))
                // Unlike the 2018 branch, the hot-video title is set as plain text with no keyword
                // highlighting.
                holder.setText(R.id.search_result_video_title_text, hotVideo.title)
                holder.setText(R.id.search_result_video_author_text, "${Utils.getEllipsizeText(hotVideo.user?.nickName, 6)} · ${Utils.formatCountFor(hotVideo.playCount, "万")}播放")
            }
        }
    }
}
