/*
 * Starts playback at a given position. It syncs the adapter with the presenter's current index,
 * clears handler messages on the holder one step back toward that index, records the new position
 * and starts the active player.
 */
package com.cytelix.piaoquanvideoplus.musicvideoplus.user.mvp.p

import com.cytelix.core.utils.LogUtils
import com.cytelix.piaoquanvideoplus.musicvideoplus.user.adapter.MineVideoDetailAdapter
import com.cytelix.piaoquanvideoplus.player.MineVideoDetailVideoPlayer

internal class PlayerStartRunnable(val presenter: MineVideoDetailPresenter,
                                   val player: MineVideoDetailVideoPlayer,//这是当前active的item
                                   private val adapter: MineVideoDetailAdapter, private val position: Int) : Runnable {

    override fun run() {
        adapter.setCurPlayerIndex(presenter.mCurrentCardPointPlayIndex)
        var temPos = position
        // Steps one place toward the previous index. With a previous index of 2, position 4 gives
        // 3 and position 0 gives 1, while an equal position stays as it is; the holder lookup then
        // clamps the result to at least 0.
        if (position > presenter.mCurrentCardPointPlayIndex) {
            temPos--
        } else if(position < presenter.mCurrentCardPointPlayIndex){
            temPos ++
        }

        LogUtils.d(player.TAG, "mCurrentCardPointPlayIndex=" + presenter.mCurrentCardPointPlayIndex
                + " position=" + position + " temPos=" + temPos)
        val holder = adapter.getPlayer(Math.max(0, temPos))
        holder?.let {
            it.releaseHandlerMessages()
        }
        presenter.mCurrentCardPointPlayIndex = position
        player.startPlayer()
        // On completion it advances the presenter's index and scrolls to the next item while one
        // exists; at index count-1 it only shows the pause icon.
        player.setPlayCompleteCallback {
            //判断播放至那一个item
            if (presenter.mCurrentCardPointPlayIndex + 1 < adapter.getCount()) {
                presenter.mCurrentCardPointPlayIndex++
                presenter.setViewScroll(presenter.mCurrentCardPointPlayIndex)
            } else {
                player.showPauseIcon()
            }
        }
    }
}
