/*
 * Shows one video card in the home pager, reading the item and its position from the fragment
 * arguments. Once the view exists, it raises the card's maximum elevation and configures a
 * card-point player for the item's URL. Callers start playback through startPlayer, which does
 * nothing until the view has been created, because mPlayer is only set in initPlayer. The playback
 * callbacks unmute the shared player manager when the video is prepared outside fullscreen and
 * when fullscreen is entered or left.
 */
package com.cytelix.piaoquanvideoplus.musicvideoplus.home.mvp.ui

import android.os.Bundle
import android.view.View

import androidx.cardview.widget.CardView

import com.cytelix.core.utils.LogUtils
import com.cytelix.piaoquanvideoplus.R
import com.cytelix.piaoquanvideoplus.base.BaseMVPFragment
import com.cytelix.piaoquanvideoplus.bean.VideoBean
import com.cytelix.piaoquanvideoplus.player.CardPointVideoPlayer
import com.shuyu.gsyvideoplayer.GSYVideoManager
import com.shuyu.gsyvideoplayer.builder.GSYVideoOptionBuilder
import com.shuyu.gsyvideoplayer.listener.GSYSampleCallBack

class CardPointVideoPlayerFragment(): BaseMVPFragment(){
    // The item and position are kept in the arguments, so the fragment manager can re-create the
    // fragment with no arguments after a configuration change or process death.
    constructor(item: VideoBean, position: Int) : this() {
        arguments = Bundle().apply { putParcelable("item", item); putInt("position", position) }
    }
    /**
     * Requires the arguments written by the secondary constructor; without them, requireArguments
     * or the non-null assertion throws.
     */
    val item: VideoBean get() = requireArguments().getParcelable("item")!!
    val position: Int get() = requireArguments().getInt("position")
    var mGsyVideoOptionBuilder: GSYVideoOptionBuilder? = null

    private var mCardView: CardView? = null
    private var mPlayer: CardPointVideoPlayer? = null


    fun getCardView() : CardView? {
        return mCardView
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_musicvideoplus_main_adapter
    }
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mCardView = view.findViewById(R.id.cardView)
        //设置卡片的最大高度
        if (mCardView != null) {
            // The maximum elevation is eight times the current one: for example, 4 gives 32.
            val f = mCardView!!.cardElevation * 8
            mCardView!!.maxCardElevation = f
        }
        LogUtils.json(TAG, item)
        initPlayer(view.findViewById(R.id.video_player))
        initView(view)
    }

    fun startPlayer(){
        mPlayer?.startPlayLogic()
    }

    private fun initPlayer(playerView: CardPointVideoPlayer) {
        mGsyVideoOptionBuilder = GSYVideoOptionBuilder()
        mGsyVideoOptionBuilder!!.setIsTouchWiget(false)
            .setUrl(item.videoPath)
            .setCacheWithPlay(false)
            .setRotateViewAuto(true)
            .setLockLand(false)
            .setPlayTag(TAG)
            .setShowFullAnimation(false)
            .setNeedLockFull(false)
            .setPlayPosition(position)
            .setVideoAllCallBack(object : GSYSampleCallBack() {
                override fun onPrepared(url: String, vararg objects: Any) {
                    super.onPrepared(url, *objects)
                    // In fullscreen, the prepared callback leaves the mute flag as it was.
                    if (!playerView.isIfCurrentIsFullscreen) {
                        //取消静音
                        GSYVideoManager.instance().isNeedMute = false
                    }
                }

                override fun onQuitFullscreen(url: String, vararg objects: Any) {
                    super.onQuitFullscreen(url, *objects)
                    //不静音
                    GSYVideoManager.instance().isNeedMute = false
                }

                override fun onEnterFullscreen(url: String, vararg objects: Any?) {
                    super.onEnterFullscreen(url, *objects)
                    GSYVideoManager.instance().isNeedMute = false
                    val gsyVideoPlayer = playerView.currentPlayer
                    // Expects the first extra callback argument to be a String and uses it as the
                    // fullscreen title.
                    gsyVideoPlayer.titleTextView.text = objects[0] as String
                }
            })
            .build(playerView)
        mPlayer = playerView
        // The video size comes from the item's real width and height and is only applied while the
        // fragment is attached to an activity.
        if (activity != null) {
            mPlayer?.setVideoSize(item.realWidth, item.realHeight)
        }
    }
    fun initView(view: View){

    }
}
