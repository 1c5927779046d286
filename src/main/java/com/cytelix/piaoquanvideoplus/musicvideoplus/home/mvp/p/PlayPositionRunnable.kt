/*
 * Runs after a delay to make one card's player the current one. It reports the play, clears
 * pending handler messages on a neighbouring player, stores the new index in both the presenter
 * and the adapter, and starts playback. When playback completes, it advances to the next card or,
 * on the last card, shows the pause icon. It does nothing unless the adapter is a
 * VideoPagerAdapter.
 */
package com.cytelix.piaoquanvideoplus.musicvideoplus.home.mvp.p

import com.cytelix.piaoquanvideoplus.musicvideoplus.home.adapter.VideoPagerAdapter
import com.cytelix.piaoquanvideoplus.musicvideoplus.report.logReport
import com.cytelix.piaoquanvideoplus.player.CardPointVideoPlayer

import kotlin.math.max

internal class PlayPositionRunnable(
    private val player: CardPointVideoPlayer,
    private val persenter: MainPersenter,
    private val position: Int,
    private val delay: Long
) : Runnable {

    override fun run() {

        if (persenter.mVideoCardAdapter is VideoPagerAdapter) {
            logReport(type = 2, ex = player.playData?.id ?: 0)

            // 释放相邻播放器的消息
            var index = position
            // Picks the neighbour on the side of the old index: for example, old 3 and new 5 gives
            // 4. If the indices are equal, the card's own position is used, never below 0.
            if (position > persenter.mCurrentCardPointPlayIndex) {
                index -= 1

            } else if (position < persenter.mCurrentCardPointPlayIndex) {
                index += 1
            }
            persenter.mVideoCardAdapter?.getPlayer(max(0, index))?.releaseHandlerMessages()
            persenter.mCurrentCardPointPlayIndex = position
            persenter.mVideoCardAdapter?.setCurPlayerIndex(persenter.mCurrentCardPointPlayIndex)
            player.startPlayer()

            //完成后自动播放
            player.setPlayCompleteCallback {
                // With 5 cards, finishing card 3 scrolls to card 4, while finishing card 4 shows
                // the pause icon.
                if (persenter.mCurrentCardPointPlayIndex + 1 < (persenter.mVideoCardAdapter?.getCount() ?: 0)) {
                    persenter.mCurrentCardPointPlayIndex += 1
                    persenter.setViewScroll(MainPersenter.TYPE.VIDEO, persenter.mCurrentCardPointPlayIndex)
                } else {
                    player.showPauseIcon()
                }
            }
        }
    }
}
