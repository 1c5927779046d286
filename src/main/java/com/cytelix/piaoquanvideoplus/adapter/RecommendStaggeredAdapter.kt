/*
 * Binds a two-column staggered recommendation feed with two row kinds: ordinary video cards (type
 * 2018) and a full-span top row that hosts an inline player. Full binds go through the
 * two-argument convert, which sizes each card from its cover's aspect ratio and sets up the top
 * player lazily. Partial binds carrying a string payload go through the four-argument convert,
 * which starts, seeks or resumes that player without rebuilding the row. The top row's VideoBean
 * holds the shared state: playingPosition is written on tap and on player release and read when
 * playback restarts, and the progress listener sets its report flags. A value passed to
 * setPlayedVideoId only shows up when the cards are bound again.
 */
package com.cytelix.piaoquanvideoplus.adapter

import android.content.Context
import android.text.TextUtils
import android.util.Log
import android.view.ViewGroup
import android.widget.RelativeLayout

import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.entity.MultiItemEntity
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.cytelix.piaoquanvideoplus.App
import com.cytelix.piaoquanvideoplus.R
import com.cytelix.piaoquanvideoplus.bean.VideoBean
import com.cytelix.piaoquanvideoplus.imageloader.ImageLoader
import com.cytelix.piaoquanvideoplus.player.SimplePlayer
import com.cytelix.piaoquanvideoplus.util.Utils
import com.cytelix.piaoquanvideoplus.util.adapter.BaseMultiItemExpandAdapter
import com.shuyu.gsyvideoplayer.builder.GSYVideoOptionBuilder
import com.shuyu.gsyvideoplayer.listener.GSYSampleCallBack
import com.shuyu.gsyvideoplayer.utils.CommonUtil

class RecommendStaggeredAdapter(context: Context, layoutResId: Int, data: MutableList<MultiItemEntity>)
    : BaseMultiItemExpandAdapter<MultiItemEntity, BaseViewHolder>(data) {


    //屏幕宽度
    private var mScreenWidth = App.get().screenWidth
    //item 垂直margin
    private var mTopMargin: Int
    //瀑布流item宽度
    private var mPlayerWidth: Int
    //已播放的视频id
    private var mPlayedVideoId: Int = -1


    fun getPlayedVideoId(): Int {
        return mPlayedVideoId
    }

    fun setPlayedVideoId(mPlayedVideoId: Int) {
        this.mPlayedVideoId = mPlayedVideoId
    }


    /**
     * Partial-bind path. Only the first payload is examined, and a string matching neither
     * constant does nothing beyond the base class's handling.
     */
    override fun convert(helper: BaseViewHolder, item: MultiItemEntity, postion: Int, payloads: MutableList<Any>) {
        super.convert(helper, item, postion, payloads)
        Log.e("nieqi", "staggered $postion")
        if (Utils.listNotEmpty(payloads)) {
            when (payloads[0] as String) {
                PAYLOAD_TOP_VIDEO_START_PLAY -> {
                    if (item.itemType == STAGGERED_ITEM_TYPE_TOP_VIDEO) {
                        val simplePlayer = helper.getView<SimplePlayer>(R.id.simple_player)
                        val video = (item as StaggeredTopVideo).topVideo
                        // A player still in the playing state is resumed. Otherwise it is started
                        // again, seeking first to the saved playingPosition when that is non-zero,
                        // so it continues from where onPlayerRelease or a tap recorded it.
                        if (simplePlayer.isInPlayingState) {
                            simplePlayer.resumePlay {}
                        } else {
                            if (video.playingPosition == 0)
                                simplePlayer.startPlayLogic()
                            else {
                                simplePlayer.setSeekOnStart(video.playingPosition.toLong())
                                simplePlayer.startPlayLogic()
                            }
                        }
                    }
                }
                PAYLOAD_TOP_VIDEO_START_RESUME -> {
                    // Resume re-attaches the render surface whatever the item type, so this
                    // payload should only be sent to the top-video row.
                    helper.getView<SimplePlayer>(R.id.simple_player).setSurfaceToPlay()
                }
            }
        }
    }

    /**
     * Runs after the property initializers, so mScreenWidth is already set. For example, with a
     * 1080 px screen and a density of 3, 27 dp is 81 px, giving a card width of (1080 - 81) / 2 =
     * 499.
     */
    init {
        this.mTopMargin = CommonUtil.dip2px(context, 11f)
        mPlayerWidth = (mScreenWidth - CommonUtil.dip2px(context, 27f)) / 2
        addItemType(2018, R.layout.layout_recommend_video_staggered)
        addItemType(STAGGERED_ITEM_TYPE_TOP_VIDEO, R.layout.layout_item_staggered_top_view)

    }

    override fun convert(helper: BaseViewHolder, item: MultiItemEntity) {
        when {
            item.itemType == 2018 -> {
                setGridVideo(helper, item as VideoBean)
            }
            item.itemType == STAGGERED_ITEM_TYPE_TOP_VIDEO -> {
                // Makes the top row span both staggered columns.
                setFullSpan(helper as RecyclerView.ViewHolder)
                setTopVideo(helper, (item as StaggeredTopVideo).topVideo)
            }
        }
    }

    private fun setTopVideo(helper: BaseViewHolder, item: VideoBean) {
        val gsySampleTextureView = helper.getView<SimplePlayer>(R.id.simple_player)
        gsySampleTextureView.setVideo(item)
        val gsyBaseVideoPlayer = gsySampleTextureView
        val gsyVideoOption = GSYVideoOptionBuilder()
        gsyVideoOption.setUrl(item.videoPath)
                .setSetUpLazy(true)
                .setCacheWithPlay(false) //不边播边缓存
                .setRotateViewAuto(false) //关闭自动旋转
                .setShowPauseCover(false)
                .setPlayTag("topVideo")
                .setVideoAllCallBack(object : GSYSampleCallBack() {
                    override fun onPrepared(url: String?, vararg objects: Any?) {
                        super.onPrepared(url, *objects)
                    }

                    override fun onAutoComplete(url: String?, vararg objects: Any?) {
                        // Restarting on completion makes the top video loop.
                        gsySampleTextureView.startPlayLogic()
                    }

                })
                .setGSYVideoProgressListener { progress, secProgress, currentPosition, duration ->
                    val playedTime = currentPosition / 1000
                    // playedTime is whole seconds, so 10 000 ms or more marks a half-valid play
                    // once.
                    if (playedTime >= 10) {
                        if (!item.hasReportSemiRealPlay) {
                            //标记半数有效播放
                            item.hasReportSemiRealPlay = true
                        }
                    }
                    // && binds tighter than ||. With a duration of 60 000 ms, a position of 19 000
                    // ms gives a ratio of 0.316 > 0.3, so it counts as a valid play even though 19
                    // s is not over 20.
                    if (playedTime > 20 || currentPosition > 0 &&
                            currentPosition / duration.toFloat() > 0.3) {
                        //标记有效播放
                        if (!item.hasReportRealPlay) {
                            item.hasReportRealPlay = true
                        }
                    }
                }
                .build(gsyBaseVideoPlayer)

        gsySampleTextureView.setSimplePlayerListener(object : SimplePlayer.SimplePlayerListener {
            override fun onVideoTaped() {
                item.playingPosition = gsySampleTextureView.currentPositionWhenPlaying
                // Subtracts the header count so the click index matches the data list rather than
                // the adapter position.
                setOnItemClick(gsySampleTextureView, helper.layoutPosition - headerLayoutCount)
            }

            override fun onPlayerRelease(currentPlayingPosition: Int) {
                Log.e("playTopVideo", "onPlayerRelease ${gsySampleTextureView.currentPositionWhenPlaying}")
                // Saves the position here so the next start-play payload can seek back to it.
                item.playingPosition = gsySampleTextureView.currentPositionWhenPlaying
            }
        })


    }

    private fun setGridVideo(helper: BaseViewHolder, item: VideoBean) {
        val params = helper.itemView.layoutParams as ViewGroup.MarginLayoutParams
        helper.itemView.layoutParams = params
        // The played mask shows only on the card whose id equals mPlayedVideoId. With the default
        // of -1, no card shows it unless a video's id is -1.
        helper.setGone(R.id.item_video_played_mask, item.id != mPlayedVideoId)


        val playerWidth = mPlayerWidth
        //显示关注按钮
        helper.setGone(R.id.follow_text_view, !(item.user?.followed ?: false))

        //根据图片宽高比设置播放器宽高
        if (item.realHeight > 0 && item.realWidth > 0) {
            // The multiplication happens before the integer division. With a width of 499, a
            // 1080x1920 portrait cover gives 887, which is capped at 663. A 1920x1080 landscape
            // cover gives 280, which is just above the 279.44 floor and stays 280.
            var gridHeight = playerWidth * item.realHeight / item.realWidth
            //封面高宽比控制在 0.56 ~ 1.33 区间
            if (gridHeight > 1.33f * playerWidth) {
                gridHeight = (1.33f * playerWidth).toInt()
            } else if (gridHeight < 0.56f * playerWidth) {
                gridHeight = (0.56f * playerWidth).toInt()
            }
            val container = helper.getView<RelativeLayout>(R.id.item_video_grid_container)
            val layoutParams = container.layoutParams
            layoutParams.height = gridHeight
            layoutParams.width = playerWidth
            container.layoutParams = layoutParams
        }

        // The cover is loaded even when no real size is known, in which case the container keeps
        // its layout size.
        ImageLoader.with(context)
                .url(item.coverImg?.coverImgPath)
                .into(helper.getView(R.id.item_video_grid_cover_image))


        helper.setText(com.bytesflow.musicvideoplus.duoshan.R.id.item_video_play_count_text, Utils.formatCountFor(item.playCount, "万"))

        // totalTime is in seconds and is scaled to milliseconds for stringForTime.
        helper.setText(com.bytesflow.musicvideoplus.duoshan.R.id.video_playing_duration_text, CommonUtil.stringForTime(item.totalTime * 1000))

        //是否在显示标题
        if (TextUtils.isEmpty(item.title)) {
            // Both branches set visibility explicitly, because recycled holders may still carry
            // the state of a previous item.
            helper.setGone(R.id.item_video_grid_video_title, true)
        } else {
            helper.setVisible(R.id.item_video_grid_video_title, true)
            helper.setText(R.id.item_video_grid_video_title, item.title)
        }


    }
}
