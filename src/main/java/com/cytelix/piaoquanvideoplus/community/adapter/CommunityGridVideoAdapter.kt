/*
 * Binds a paged grid of community videos with two row kinds: published videos (type 2018) and
 * uploads in progress (type 1101). Published rows show a cover, play count, duration and a title
 * with a topic marker. A tap on a published row is forwarded to the item view only when the video,
 * and any topic it carries, is available. When isSelfVideo is true, published rows also show a
 * reason strip for failed or processing states, and its button posts a VideoProcessActionEvent on
 * the default EventBus. Upload rows look up their live record in VideoUploadManager by upload id
 * and hand it to the upload grid view.
 */
package com.cytelix.piaoquanvideoplus.community.adapter

import android.view.View
import android.widget.TextView
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.cytelix.piaoquanvideoplus.R
import com.cytelix.piaoquanvideoplus.adapter.UploadItem
import com.cytelix.piaoquanvideoplus.bean.VideoBean
import com.cytelix.piaoquanvideoplus.common.VideoProcessActionEvent
import com.cytelix.piaoquanvideoplus.common.upload.VideoUploadManager
import com.cytelix.piaoquanvideoplus.community.bean.buildTopicText
import com.cytelix.piaoquanvideoplus.imageloader.ImageLoader
import com.cytelix.piaoquanvideoplus.util.Utils
import com.cytelix.piaoquanvideoplus.util.adapter.BaseMultiItemExpandAdapter
import com.cytelix.piaoquanvideoplus.view.widget.upload.VideoUploadGridView
import com.shuyu.gsyvideoplayer.utils.CommonUtil
import org.greenrobot.eventbus.EventBus

class CommunityGridVideoAdapter(data: List<MultiItemEntity>, private val isSelfVideo: Boolean = false)
    : BaseMultiItemExpandAdapter<MultiItemEntity, BaseViewHolder>(data), LoadMoreModule {

    /**
     * Each item's itemType must be one of these two keys, because convert switches on the same
     * values to pick a binding branch.
     */
    init {
        addItemType(2018, R.layout.layout_community_item_user_video_grid)
        addItemType(1101, R.layout.layout_community_item_user_video_grid_upload)
    }

    /**
     * Every early return below comes after the reason strip and its button have been fully set up
     * for that row.
     */
    override fun convert(holder: BaseViewHolder, item: MultiItemEntity) {
        when (holder.itemViewType) {
            2018 -> {
                // Type 2018 rows are taken to hold a VideoBean, and any other entity here fails
                // the cast.
                val video = item as VideoBean

                ImageLoader.with(context).url(video.coverImg?.coverImgPath)
                        .into(holder.getView(R.id.community_grid_video_cover))

                holder.setText(R.id.community_grid_video_play_count_text, Utils.formatCount(video.playCount))
                // totalTime is scaled by 1000 before formatting, so 75 becomes 75000, while the
                // upload branch passes videoDuration unscaled.
                holder.setText(R.id.community_grid_video_duration_text, CommonUtil.stringForTime(video.totalTime * 1000))

                val titleTV = holder.getView<TextView>(R.id.community_grid_video_title_text)
                buildTopicText(context, video.topicInfo, video.title, titleTV, R.drawable.ic_community_topic_12_blue, false, true, null)

                // The tap goes through only if the video passed audit and transcoding and, when it
                // carries a topic, that topic is available; otherwise the tap does nothing.
                holder.getView<View>(R.id.community_grid_video_container).setOnClickListener {
                    // Marks the whole item view pressed and performs its click, so item-level
                    // click handling runs in place of this inner container.
                    fun clickAction(): Boolean {
                        holder.itemView.isPressed = true
                        return holder.itemView.performClick()
                    }
                    if (item.isAuditAndTranscodeAvailable) {
                        val topicInfo = item.topicInfo
                        if (topicInfo != null) {
                            if (topicInfo.isAvailable) {
                                clickAction()
                            }
                        } else {
                            clickAction()
                        }
                    }
                }

                // The more button and the reason strip are visible only when isSelfVideo is true;
                // the strip is hidden again below unless a failure or processing state applies.
                holder.setGone(R.id.community_grid_video_more, !isSelfVideo)
                holder.setGone(R.id.item_video_grid_reason_container, !isSelfVideo)

                if (isSelfVideo) {
                    // Video states win over topic states: audit failure is checked first, then
                    // transcode failure, then processing, and each branch returns once its strip
                    // is set.
                    if (video.isAuditFail || video.isProcessingStatus || video.isTranscodeFail) {
                        holder.setGone(R.id.item_video_grid_reason_container, false)
                        if (video.isAuditFail) {
                            holder.setText(R.id.item_video_grid_reason_text, if (video.isVideoNeedDelete) "视频违反相关法规" else video.auditReason)
                            holder.setText(R.id.item_video_grid_reason_do, if (video.isVideoNeedDelete) "删除视频" else "修改信息")
                            // Action code 2 goes with the delete choice and code 1 with the edit
                            // choice; the event is built once and reused by every tap.
                            val event = VideoProcessActionEvent(video, if (video.isVideoNeedDelete) 2 else 1)
                            holder.getView<View>(R.id.item_video_grid_reason_do).setOnClickListener {
                                EventBus.getDefault().post(event)
                            }
                            return
                        } else if (video.isTranscodeFail) {
                            holder.setText(R.id.item_video_grid_reason_text, "视频转码失败")
                            holder.setText(R.id.item_video_grid_reason_do, "重新上传")
                            // Code 4 pairs with the re-upload button.
                            val event = VideoProcessActionEvent(video, 4)
                            holder.getView<View>(R.id.item_video_grid_reason_do).setOnClickListener {
                                EventBus.getDefault().post(event)
                            }
                            return
                        } else if (video.isProcessingStatus) {
                            holder.setText(R.id.item_video_grid_reason_text, "加紧制作中")
                            holder.setText(R.id.item_video_grid_reason_do, "刷新")
                            // Code 3 pairs with the refresh button, the same code the
                            // processing-topic case below uses.
                            val event = VideoProcessActionEvent(video, 3)
                            holder.getView<View>(R.id.item_video_grid_reason_do).setOnClickListener {
                                EventBus.getDefault().post(event)
                            }
                            return
                        }
                    } else {
                        holder.setGone(R.id.item_video_grid_reason_container, true)
                    }
                    // Reached only when the video has none of the three states; an available topic
                    // keeps the strip hidden.
                    val topicInfo = video.topicInfo
                    if (topicInfo?.isAvailable == true) {
                        holder.setGone(R.id.item_video_grid_reason_container, true)
                        return
                    }
                    // An unavailable topic shows the strip only while processing (code 3) or after
                    // audit failure (code 1); any other topic state leaves the strip hidden from
                    // the earlier step.
                    if (topicInfo != null) { // 话题已失效
                        when {
                            topicInfo.isProcessingStatus -> {
                                holder.setGone(R.id.item_video_grid_reason_container, false)
                                holder.setText(R.id.item_video_grid_reason_text, "加紧制作中")
                                holder.setText(R.id.item_video_grid_reason_do, "刷新")
                                val event = VideoProcessActionEvent(video, 3)
                                holder.getView<View>(R.id.item_video_grid_reason_do).setOnClickListener {
                                    EventBus.getDefault().post(event)
                                }
                                return
                            }
                            topicInfo.isAuditFail -> {
                                holder.setGone(R.id.item_video_grid_reason_container, false)
                                holder.setText(R.id.item_video_grid_reason_text, "话题审核不通过")
                                holder.setText(R.id.item_video_grid_reason_do, "修改信息")
                                val event = VideoProcessActionEvent(video, 1)
                                holder.getView<View>(R.id.item_video_grid_reason_do).setOnClickListener {
                                    EventBus.getDefault().post(event)
                                }
                                return
                            }
                        }
                    } else {
                        holder.setGone(R.id.item_video_grid_reason_container, true)
                    }
                }

            }
            1101 -> {
                // Type 1101 rows are taken to hold an UploadItem, whose uploadId is the only field
                // used here, to look up the live upload record.
                item as UploadItem
                val uploadInfo = VideoUploadManager.getVideoUploadInfo(item.uploadId)
                // When no record exists for this id, this call leaves the row's views untouched.
                if (uploadInfo != null) {
                    ImageLoader.with(context).url(uploadInfo.videoCoverPath)
                            .into(holder.getView(R.id.community_grid_video_cover))

                    // The play count is formatted from a fixed 0.
                    holder.setText(R.id.community_grid_video_play_count_text, Utils.formatCount(0))
                    holder.setText(R.id.community_grid_video_duration_text, CommonUtil.stringForTime(uploadInfo.videoDuration.toInt()))
                    val titleTV = holder.getView<TextView>(R.id.community_grid_video_title_text)
                    buildTopicText(context, uploadInfo.topicInfo, uploadInfo.videoTitle, titleTV, R.drawable.ic_community_topic_12_blue, false, true, null)

                    // Binds this row's upload record to its upload grid view.
                    with(holder.getView<VideoUploadGridView>(R.id.video_upload_grid_view)) {
                        attachUploadVideo(uploadInfo)
                    }
                }
            }
        }

    }

}
