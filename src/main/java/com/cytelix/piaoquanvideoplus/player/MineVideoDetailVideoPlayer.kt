package com.cytelix.piaoquanvideoplus.player

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import com.cytelix.piaoquanvideoplus.R

/**
 * The player of one card of the music-video flavour's own video list: just the picture, played one
 * card after the other by MineVideoDetailPresenter.
 */
class MineVideoDetailVideoPlayer : BasePlayer {

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    constructor(context: Context, fullFlag: Boolean?) : super(context, fullFlag)

    /** Hides the full-screen, title and back buttons and the bottom bar: a card shows only the video. */
    fun initVideoInfo() {
        fullscreenButton?.visibility = View.GONE
        titleTextView?.visibility = View.GONE
        backButton?.visibility = View.GONE
        setViewShowState(mBottomContainer, View.GONE)
    }

    /** The last card ended: the cover comes back with the pause icon on it. */
    fun showPauseIcon() {
        (startButton as? ImageView)?.setImageResource(R.mipmap.video_pause)
        setViewShowState(startButton, View.VISIBLE)
        setViewShowState(mThumbImageViewLayout, View.VISIBLE)
    }

    override fun getContentLayoutId(): Int = 0

    override fun getContentView(): View? = null
}
