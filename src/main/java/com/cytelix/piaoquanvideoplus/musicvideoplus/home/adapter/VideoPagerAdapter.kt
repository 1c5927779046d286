/*
 * Binds VideoBean items to card pages, each holding a CardPointVideoPlayer, and sizes every card
 * from the screen width with edge-aware margins. Callers mark the playing position through
 * setCurPlayerIndex. That call first stops scrolling and animation at every position, then starts
 * the music-name scroll and the cover rotation for the playing position only. View lookups go
 * through getViewByPosition and yield null for positions that currently have no bound view.
 */
package com.cytelix.piaoquanvideoplus.musicvideoplus.home.adapter

import android.view.animation.AnimationUtils
import android.widget.ImageView

import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView

import com.blankj.utilcode.util.ScreenUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.cytelix.core.utils.LogUtils
import com.cytelix.piaoquanvideoplus.R
import com.cytelix.piaoquanvideoplus.bean.VideoBean
import com.cytelix.piaoquanvideoplus.player.CardPointVideoPlayer
import com.cytelix.piaoquanvideoplus.util.getDp
import com.cytelix.piaoquanvideoplus.videocreate.view.ScrollTextView

class VideoPagerAdapter(data: MutableList<VideoBean>?) : BaseQuickAdapter<VideoBean, BaseViewHolder>(R.layout.adapter_video_pager, data) {
    val TAG = "VideoPagerAdapter"
    /**
     * -1 means no card is playing; setCurPlayerIndex skips highlighting for any negative value.
     */
    var mCurrentCardPointPlayIndex = -1

    override fun convert(holder: BaseViewHolder, item: VideoBean) {
        configViewMargins(holder, holder.getView<CardView>(R.id.cardView))
        val videoPlayer = holder.getView<CardPointVideoPlayer>(R.id.video_player)
        videoPlayer.setPlayerView(item.videoPath, TAG, holder.adapterPosition, item.realWidth, item.realHeight)
        videoPlayer.setMusicInfo(
                item.produceProjectDataV2?.rhythmMusicName ?: "",
                item.produceProjectDataV2?.reProduceCount ?: 0,
                item.categoryName,
                item.categoryEmj,
                item.title)

        videoPlayer.setVideoBean(item)
    }

    private fun configScrollText(pos: Int, scrollTextView: ScrollTextView?): Boolean {
        // Any position that is not playing has its scroll stopped and returns false; the playing
        // one scrolls only when its text needs more than 110dp, and true means scrolling started.
        if (mCurrentCardPointPlayIndex != pos) {
            scrollTextView?.stopScroll()
            return false
        }

        if (scrollTextView?.isNeedScroll(getDp(110)) == true) {
            scrollTextView.startScroll()
            LogUtils.d("player---", "startScroll")
            return true
        }
        return false
    }

    private fun configViewMargins(holder: BaseViewHolder, cardView: CardView) {
        val position = holder.adapterPosition
        val margins = getDp(60)
        val marginRight = getDp(30)
        val marginLeft = getDp(30)
        val cardLeftMargin = getDp(9)
        // Width is the screen width minus 60dp, and height fills the parent.
        val layoutParams = RecyclerView.LayoutParams(ScreenUtils.getScreenWidth() - margins, RecyclerView.LayoutParams.MATCH_PARENT)
        // The first card gets 30dp on the left and 9dp on the right, the last card the reverse,
        // and the rest 9dp on both sides; a one-item list takes the first branch.
        if (position == 0) {
            layoutParams.setMargins(marginLeft, 0, cardLeftMargin, 0)
            cardView.layoutParams = layoutParams
        } else if (holder.adapterPosition == data.size - 1) {
            layoutParams.setMargins(cardLeftMargin, 0, marginRight, 0)
            cardView.layoutParams = layoutParams
        } else {
            layoutParams.setMargins(cardLeftMargin, 0, cardLeftMargin, 0)
            cardView.layoutParams = layoutParams
        }
        val cardParams = cardView.layoutParams
        // Integer division rounds the width down to a multiple of 9 px; for example, 905 px
        // becomes 100 * 9 = 900 px.
        cardParams.width = ((ScreenUtils.getScreenWidth() - margins) / 9) * 9
        cardView.layoutParams = cardParams
        com.blankj.utilcode.util.LogUtils.d(TAG, "cardView w=${cardParams.width} h=${cardParams.height}")
    }

    fun getCardViewAt(position: Int): CardView? {

        // Returns null when data is empty or the position has no bound card view.
        return if (data.size > 0 && getViewByPosition(position, R.id.cardView) != null) {
            val cardView = getViewByPosition(position, R.id.cardView)
            cardView as CardView
        } else {
            null
        }
    }

    private fun getCoverVideoPlayerAt(position: Int): CardPointVideoPlayer? {
        return if (data.size > 0 && getViewByPosition(position, R.id.video_player) != null) {
            val cardView = getViewByPosition(position, R.id.video_player)
            cardView as CardPointVideoPlayer
        } else {
            null
        }
    }

    fun getCount(): Int {
        return this.data.size
    }

    fun getPlayer(position: Int): CardPointVideoPlayer? {
        return getCoverVideoPlayerAt(position)
    }

    fun getScrollText(position: Int): ScrollTextView? {
        return this.getViewByPosition(position, com.bytesflow.musicvideoplus.duoshan.R.id.card_music_name) as ScrollTextView?
    }

    fun getImageCoverView(position: Int): ImageView? {
        return this.getViewByPosition(position, R.id.music_default_cover) as ImageView?
    }

    fun setCurPlayerIndex(currentCardPointPlayIndex: Int) {
        mCurrentCardPointPlayIndex = currentCardPointPlayIndex
        // Resetting every position first makes sure the previously playing card stops scrolling
        // and rotating before the new one starts.
        setViewDef()
        if (mCurrentCardPointPlayIndex >= 0) {
            configScrollText(mCurrentCardPointPlayIndex, getScrollText(mCurrentCardPointPlayIndex))
            getImageCoverView(mCurrentCardPointPlayIndex)?.run {
                startAnimation(AnimationUtils.loadAnimation(context, R.anim.rotate))
            }
        }
    }

    fun setViewDef() {
        var position = 0
        // The loop uses data only to count positions 0 to size - 1; null-safe calls skip positions
        // that have no bound view.
        data.forEach { bean ->
            getScrollText(position)?.stopScroll()
            getImageCoverView(position)?.clearAnimation()
            position++
        }
    }


}
