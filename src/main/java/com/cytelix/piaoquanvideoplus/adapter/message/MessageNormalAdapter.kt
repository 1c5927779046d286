/*
 * Binds each message row for the share, like, follow and comment tabs, picking a layout and
 * binding branch from the item's itemType. Every branch casts the item to NormalMessage and fills
 * in the actor's name, the time text, a read-state background and a round avatar. Share, like and
 * comment rows also show the related video cover, and comment rows parse bizExtData JSON to show
 * either the comment text or a deleted marker. Images load through setImageView, which ties Glide
 * to App.get().topActivity.
 */
package com.cytelix.piaoquanvideoplus.adapter.message

import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.cytelix.piaoquanvideoplus.App
import com.cytelix.piaoquanvideoplus.Constants
import com.cytelix.piaoquanvideoplus.R
import com.cytelix.piaoquanvideoplus.bean.message.NormalMessage
import com.cytelix.piaoquanvideoplus.imageloader.GlideCircleTransform
import org.json.JSONObject

/**
 * Multi-type list adapter with load-more support; the list passed in can be null.
 */
class MessageNormalAdapter(data: MutableList<MultiItemEntity>?) :
    BaseMultiItemQuickAdapter<MultiItemEntity, BaseViewHolder>(data),
    LoadMoreModule {

    init {
        initItemType()
    }

    /**
     * Maps each tab type to its row layout. SHARE and LIKE share one layout, so they also share
     * one branch in convert. A type with no entry here has no layout to inflate.
     */
    fun initItemType() {
        addItemType(Constants.InMessageTabType.SHARE.tabtype, R.layout.layout_message_single)
        addItemType(Constants.InMessageTabType.LIKE.tabtype, R.layout.layout_message_single)
        addItemType(Constants.InMessageTabType.FANS.tabtype, R.layout.layout_message_follow)
        addItemType(Constants.InMessageTabType.COMMENT.tabtype, R.layout.layout_message_comment)
    }

    /**
     * Runs once per bound row. Each branch casts to NormalMessage, so any item under these four
     * types must be one, or the cast throws ClassCastException.
     */
    override fun convert(holder: BaseViewHolder, item: MultiItemEntity) {
        when (item.itemType) {
            Constants.InMessageTabType.SHARE.tabtype, Constants.InMessageTabType.LIKE.tabtype -> {
                val normalMessage = item as NormalMessage
                // Only subtypes 201, 202, 301 and 302 set user_des. For any other subtype, the
                // recycled view keeps the text from its earlier binding.
                when (normalMessage.msgSubType) {
                    // 收藏
                    SUB_MSG_TYPE_LIKE_COLLECT -> {
                        holder.setText(R.id.user_des, context.getString(R.string.message_like_video))
                    }
                    // 评论点赞
                    SUB_MSG_TYPE_LIKE_COMMENT -> {
                        holder.setText(
                            R.id.user_des,
                            context.getString(R.string.message_like_comment)
                        )
                    }
                    SUB_MSG_TYPE_SHARE_WECHAT, SUB_MSG_TYPE_SHARE_WECHAT_LIST -> {
                        holder.setText(R.id.user_des, "分享了你的作品")
                    }
                    else -> {
                        // do nothing
                    }
                }

                val bizActionUserData = normalMessage.bizActionUserData
                // Falls back to the fixed name when either the user data or its nickName is null.
                holder.setText(R.id.user_name, bizActionUserData?.nickName ?: "神秘人")
                val createTimeDesc = normalMessage.createTimeDesc
                // ifEmpty swaps only an empty string for "刚刚". A null createTimeDesc stays null
                // because of the safe call.
                holder.setText(R.id.user_time, createTimeDesc?.ifEmpty { "刚刚" })
                        .setVisible(R.id.user_isread, normalMessage.readStatus != MESSAGE_ITEM_UNREAD)
                        .setVisible(R.id.user_video_master, normalMessage.bizActionUid == normalMessage.targetUid)

                setImageView(normalMessage.bizActionUserData?.avatarUrl, holder.getView(R.id.message_user_icon), isCircle = true)

                val coverImgPath = normalMessage.relVideoData?.coverImg?.coverImgPath
                setImageView(coverImgPath, holder.getView(com.bytesflow.musicvideoplus.duoshan.R.id.video_thumbnail))

                // Only readStatus 1 counts as read. A status of 0, or any other value, gets the
                // unread colour.
                if (normalMessage.readStatus == MESSAGE_ITEM_READ){
                    holder.itemView.setBackgroundResource(R.color.message_read_bg)
                }else{
                    holder.itemView.setBackgroundResource(R.color.message_not_read_bg)
                }

                holder.setVisible(R.id.user_isread, normalMessage.readStatus == MESSAGE_ITEM_UNREAD)
            }

            // Follow rows have no video, so they set no cover image and no master badge.
            Constants.InMessageTabType.FANS.tabtype -> {
                val followMessage = item as NormalMessage

                holder.setText(R.id.user_des, "开始关注你了")

                if (followMessage.readStatus == MESSAGE_ITEM_READ){
                    holder.itemView.setBackgroundResource(R.color.message_read_bg)
                }else{
                    holder.itemView.setBackgroundResource(R.color.message_not_read_bg)
                }

                holder.setText(R.id.user_name, followMessage.bizActionUserData?.nickName)
                        .setText(R.id.user_time, followMessage.createTimeDesc.ifEmpty { "刚刚" })
                        .setVisible(R.id.user_isread, followMessage.readStatus != MESSAGE_ITEM_READ)

                setImageView(followMessage.bizActionUserData?.avatarUrl, holder.getView(R.id.message_user_icon), isCircle = true)
            }

            Constants.InMessageTabType.COMMENT.tabtype -> {
                val commentMessage = item as NormalMessage

                // Subtype 402 selects the reply wording. Every other subtype uses the
                // comment-on-work wording.
                holder.setText(R.id.user_des, if (commentMessage.msgSubType == 402) "回复了你的评论" else "评论了你的作品")

                if (commentMessage.readStatus == MESSAGE_ITEM_READ){
                    holder.itemView.setBackgroundResource(R.color.message_read_bg)
                }else{
                    holder.itemView.setBackgroundResource(R.color.message_not_read_bg)
                }

                holder.setText(R.id.user_name, commentMessage.bizActionUserData?.nickName)
                        .setText(R.id.user_time, commentMessage.createTimeDesc.ifEmpty { "刚刚" })
                        .setVisible(R.id.user_isread, commentMessage.readStatus != MESSAGE_ITEM_READ)
                        .setVisible(R.id.user_video_master, commentMessage.bizActionUid == commentMessage.targetUid)

                setImageView(commentMessage.bizActionUserData?.avatarUrl, holder.getView(R.id.message_user_icon), isCircle = true)

                val coverImgPath = commentMessage.relVideoData?.coverImg?.coverImgPath
                setImageView(coverImgPath, holder.getView(com.bytesflow.musicvideoplus.duoshan.R.id.video_thumbnail))

                // 如果bizExtData不存在的话，这里也可能为空
                var isDeleted = true
                var bizExtData: String? = commentMessage.bizExtData
                if (!bizExtData.isNullOrEmpty()){
                    // Malformed JSON makes this constructor throw JSONException, which convert
                    // does not catch. For example, {"isDeleted":1,"content":"hi"} gives isDeleted
                    // true, so the deleted marker shows and the content is hidden. A missing key
                    // defaults to 0, so the content shows.
                    val json = JSONObject(bizExtData)
                    isDeleted = 0 != json.optInt("isDeleted",0)
                    holder.setGone(R.id.comment_content_deleted, !isDeleted)
                        .setGone(R.id.comment_content, isDeleted)

                    holder.setText(R.id.comment_content, json.optString("content", ""))
                }else{
                    // isDeleted is still true here, so both views are set gone.
                    holder.setGone(R.id.comment_content, isDeleted)
                        .setGone(R.id.comment_content_deleted, isDeleted)
                }
            }

            else -> {
                // do nothing
            }
        }
    }

    /**
     * Loads url into imageView with Glide, scoped to the current top activity rather than this
     * adapter's context. A null url shows the placeholder.
     */
    private fun setImageView(url: String?, imageView: ImageView, isCircle: Boolean = false) {
            if (isCircle){
                // Avatar path: user-icon placeholder plus a circle crop. DiskCacheStrategy.SOURCE
                // caches the original downloaded data.
                Glide.with(App.get().topActivity)
                        .load(url)
                        .placeholder(R.mipmap.message_defalut_user_icon)
                        .bitmapTransform(GlideCircleTransform(App.get().topActivity))
                        .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                        .into(imageView)
            }else{
                // Cover path: no transform, and a video-failure image as the placeholder.
                Glide.with(App.get().topActivity)
                        .load(url)
                        .placeholder(R.mipmap.video_loader_fail)
                        .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                        .into(imageView)
            }
    }

}
