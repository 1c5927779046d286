/*
 * Binds video items into a single-type list where each row hosts a MineVideoDetailVideoPlayer, and
 * tracks which row is playing. convert sets up each row's player from its VideoBean. When the
 * bound row matches the pending index from setPlayIndex, it hands that player to the presenter's
 * firstPlay, so playback starts on bind. setCurPlayerIndex first resets every row through
 * setViewDef, then starts the scrolling title and the rotating cover only on the chosen row. Row
 * views are found by position through getViewByPosition, so only rows with bound views are
 * touched.
 */
package com.cytelix.piaoquanvideoplus.musicvideoplus.user.adapter

import android.view.View
import android.view.animation.AnimationUtils
import android.widget.ImageView

import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.cytelix.core.utils.LogUtils
import com.cytelix.piaoquanvideoplus.R
import com.cytelix.piaoquanvideoplus.bean.VideoBean
import com.cytelix.piaoquanvideoplus.musicvideoplus.user.mvp.p.MineVideoDetailPresenter
import com.cytelix.piaoquanvideoplus.player.MineVideoDetailVideoPlayer
import com.cytelix.piaoquanvideoplus.util.getDp
import com.cytelix.piaoquanvideoplus.util.adapter.BaseMultiItemExpandAdapter
import com.cytelix.piaoquanvideoplus.videocreate.mvp.base.IBaseModelEntity
import com.cytelix.piaoquanvideoplus.videocreate.view.ScrollTextView

class MineVideoDetailAdapter(presenter: MineVideoDetailPresenter, data: MutableList<IBaseModelEntity>?) :
    BaseMultiItemExpandAdapter<IBaseModelEntity, BaseViewHolder>(data) {
    val TAG: String = javaClass.simpleName
    var mPresenter:MineVideoDetailPresenter? = presenter
    /**
     * Row to start playing on its next bind; -1 means no row is pending.
     */
    private var mPlayindex = -1

    init {
        // Only one item type is registered, so every row inflates the detail layout.
        addItemType(VIDEO_DETAIL_ITEM_TYPE, R.layout.adapter_mine_video_detail)
    }
    override fun convert(holder: BaseViewHolder, item: IBaseModelEntity) {
        // Items that are not VideoBean are left unbound.
        if(item is VideoBean){
            val detailplayer:MineVideoDetailVideoPlayer = holder.getView(R.id.video_detail_player)
            detailplayer.setVideoBean(item)
            detailplayer.setPlayerView(item.videoPath,TAG,holder.adapterPosition,item.realWidth,item.realHeight)

            detailplayer.initVideoInfo()
            //直接启动播放
            if (holder.layoutPosition==mPlayindex){
                mPresenter?.firstPlay(detailplayer,mPlayindex)
                // Clearing the index makes the auto start happen once, so rebinding the same row
                // later does not restart it.
                setPlayIndex(-1)
            }
        }
    }
    /**
     * 显示滚动字幕文字
     */
    private fun configScrollText(index: Int, musicNameTv: ScrollTextView?): Boolean {
        // Rows other than the current play index have their scroll stopped and return false; only
        // the current row can start scrolling.
        if (mCurrentCardPointPlayIndex != index) {
            if (musicNameTv != null) {
                musicNameTv.stopScroll()
            }
            return false
        }
        if (musicNameTv != null) {
            // Scrolling starts only when isNeedScroll reports it for a 110 dp width, and only then
            // is true returned.
            if (musicNameTv.isNeedScroll(getDp(110))) {
                musicNameTv.startScroll()
                LogUtils.d("player---", "startScroll")
                return true
            }
        }

        return false
    }
    fun getCount(): Int {
        return data.size
    }

    private fun getCoverVideoPlayerAt(position: Int): MineVideoDetailVideoPlayer? {
        var mineVideoDetailVideoPlayer:MineVideoDetailVideoPlayer? = null
        // The null check comes first, so the cast never runs on a row without a bound player.
        if (data.size > 0 && getViewByPosition(position, R.id.video_detail_player) != null) {
            mineVideoDetailVideoPlayer = getViewByPosition(position, R.id.video_detail_player) as MineVideoDetailVideoPlayer
            return mineVideoDetailVideoPlayer
        }
        return mineVideoDetailVideoPlayer
    }

    fun getPlayer(position: Int): MineVideoDetailVideoPlayer? {
        return getCoverVideoPlayerAt(position)
    }

    fun getScrollText(index: Int): ScrollTextView? {
        return  getViewByPosition(index, com.bytesflow.musicvideoplus.duoshan.R.id.card_music_name) as ScrollTextView?
    }

    fun getImageCoverView(position: Int): ImageView? {
        return getViewByPosition(position, R.id.music_default_cover) as ImageView?
    }
    var mCurrentCardPointPlayIndex = -1
    /**
     * Example: index 3 resets all rows, then scrolls and rotates row 3 only; a negative index just
     * resets every row.
     */
    fun setCurPlayerIndex(index: Int){
        mCurrentCardPointPlayIndex = index
        setViewDef()
        if (mCurrentCardPointPlayIndex >= 0) {
            configScrollText(mCurrentCardPointPlayIndex, getScrollText(mCurrentCardPointPlayIndex))
            val imageView = getImageCoverView(mCurrentCardPointPlayIndex)
            if (imageView != null) {
                val anim = AnimationUtils.loadAnimation(
                    imageView.getContext(),
                    R.anim.rotate
                )
                imageView.startAnimation(anim)
            }
        }
    }

    /**
     * 恢复初始状态
     */
    fun setViewDef() {
        var index = 0
        // The loop uses data only for its count; index walks positions 0 to size - 1.
        for (dataBean in data) {
            val view: View? = getScrollText(index)
            if (view != null) {
                (view as ScrollTextView).stopScroll()
            }
            val icon_view: View? = getImageCoverView(index)
            if (icon_view != null) {
                icon_view.clearAnimation()
            }
            index++
        }
    }

    /**
     * The value is read by convert, so it must be set before the target row is bound.
     */
    fun setPlayIndex(index: Int){
        mPlayindex = index
    }
}
