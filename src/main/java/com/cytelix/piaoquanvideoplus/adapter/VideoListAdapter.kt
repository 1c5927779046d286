/*
 * Binds each VideoBean of a horizontal feed page to a CommonPlayer and relays that player's
 * callbacks to one page-level listener. A full bind sets the cover, the source, the share and
 * comment counts, the follow state and the scroll guide, and installs a fresh ExtraLister. A
 * payload bind redraws only the part named by the first payload, or starts playback.
 */
package com.cytelix.piaoquanvideoplus.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.cytelix.piaoquanvideoplus.R
import com.cytelix.piaoquanvideoplus.bean.VideoBean
import com.cytelix.piaoquanvideoplus.common.videoPlayReport
import com.cytelix.piaoquanvideoplus.player.CommonPlayer

const val VIDEO_LIST_ITEM_VIDEO = 2018

/**
 * Payload keys are matched by value in the payload convert. PAYLOAD_HIDE_SCROLL_VERTICAL_GUIDE is
 * also matched by VideoPageAdapter, so changing its value affects both lists.
 */
const val PAYLOAD_COMMENT = "PAYLOAD_COMMENT"

const val PAYLOAD_MOMENT_SHARE = "payload_moment_share"

const val PAYLOAD_WECHAT_SHARE = "payload_wechat_share"

const val PAYLOAD_COMPLETE_MOMENT_SHARE = "payload_complete_moment_share"

const val PAYLOAD_COMPLETE_WECHAT_SHARE = "payload_complete_wechat_share"

const val PAYLOAD_FOLLOW = "payload_follow"

const val PAYLOAD_EDIT = "PAYLOAD_EDIT"

const val PAYLOAD_START_PLAY = "payload_start_play"

const val PAYLOAD_HIDE_SCROLL_VERTICAL_GUIDE = "SCROLL_VERTICAL_GUIDE"

/**
 * The horizontal list of one feed page: the page's video first, then the similar videos added as the
 * viewer swipes left. Each item is a full-size CommonPlayer; payload binds update it in place.
 */
class VideoListAdapter(data: MutableList<VideoBean>, private val pageSource: String) :
    BaseQuickAdapter<VideoBean, BaseViewHolder>(R.layout.layout_item_video_list, data) {

    /**
     * Implemented by the page holding this list; it is reached only through the ExtraLister that
     * convert installs.
     */
    interface VideoListAdapterListener {
        fun onRecommendVideoTaped(videoBean: VideoBean?, position: Int)
        fun onRecommendVideoLoad(recommendVideos: List<VideoBean>)
        fun onCountDownComplete(videoBean: VideoBean, adapterPosition: Int)
        fun onPlayComplete()
    }

    private var mVideoListAdapterListener: VideoListAdapterListener? = null

    fun setVideoListAdapterListener(listener: VideoListAdapterListener?) {
        mVideoListAdapterListener = listener
    }

    override fun convert(holder: BaseViewHolder, item: VideoBean) {
        // Items arriving without a source inherit this list's pageSource, while a source set
        // elsewhere is kept.
        if (item.belongPageSource.isEmpty()) {
            item.belongPageSource = pageSource
        }
        val player = holder.getView<CommonPlayer>(R.id.video_player)
        player.loadCover(item, item.width, item.height)
        player.setUp(item.videoPath, true, item.title)
        // Both share counters are filled on a full bind, since a payload bind updates only the one
        // it names.
        player.setShareCountText(item, PAYLOAD_WECHAT_SHARE)
        player.setShareCountText(item, PAYLOAD_MOMENT_SHARE)
        player.setCommentCount(item)
        player.setFollowView(item)
        player.setScrollGuide(item)
        // A new listener is made for each bind, so its callbacks capture the item and holder this
        // view currently shows.
        player.setExtraLister(object : CommonPlayer.ExtraLister {
            override fun stopPlayByRelease(currentProgress: Int) {
                // a released player starts again where it stopped
                item.playingPosition = currentProgress
                mVideoListAdapterListener?.onPlayComplete()
            }

            override fun onRecommendVideoLoad(videoBeans: List<VideoBean>) {
                mVideoListAdapterListener?.onRecommendVideoLoad(videoBeans)
            }

            override fun onRecommendVideoTaped(videoBean: VideoBean?, adapterPosition: Int) {
                mVideoListAdapterListener?.onRecommendVideoTaped(videoBean, adapterPosition)
            }

            override fun countDownComplete(videoBean: VideoBean, position: Int) {
                // The player's own position is ignored; holder.adapterPosition gives the item's
                // current place in this list, and that is what the listener receives.
                mVideoListAdapterListener?.onCountDownComplete(videoBean, holder.adapterPosition)
            }
        })
    }

    override fun convert(holder: BaseViewHolder, item: VideoBean, payloads: List<Any>) {
        val player = holder.getView<CommonPlayer>(R.id.video_player)
        // Only the first payload counts. An empty list or an unknown payload matches no branch and
        // leaves the player as it is.
        when (val payload = payloads.firstOrNull()) {
            PAYLOAD_COMMENT -> player.setCommentCount(item)
            PAYLOAD_EDIT -> player.updateEditInfo(item)
            PAYLOAD_FOLLOW -> player.setFollowView(item)
            PAYLOAD_HIDE_SCROLL_VERTICAL_GUIDE -> player.setScrollGuide(item)
            PAYLOAD_WECHAT_SHARE, PAYLOAD_MOMENT_SHARE,
            PAYLOAD_COMPLETE_WECHAT_SHARE, PAYLOAD_COMPLETE_MOMENT_SHARE -> player.setShareCountText(item, payload as String)
            // Marks the item played and starts it without a play report, unlike the PlayPayload
            // branch below.
            PAYLOAD_START_PLAY -> {
                item.hasPlayed = true
                player.startPlay()
            }
            // a play the page asked for: reported with the page's auto type and trigger before it starts
            is PlayPayload -> {
                item.hasPlayed = true
                videoPlayReport(item, payload.autoType, payload.triggerType)
                player.startPlay()
            }
        }
    }
}
