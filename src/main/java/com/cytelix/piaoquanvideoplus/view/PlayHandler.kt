package com.cytelix.piaoquanvideoplus.view

import android.os.Handler
import android.os.Looper
import android.os.Message
import com.cytelix.piaoquanvideoplus.adapter.PAYLOAD_START_PLAY
import com.cytelix.piaoquanvideoplus.adapter.PlayPayload
import java.lang.ref.WeakReference

/**
 * Runs a VideoListPager's play, resume and scroll-to-next requests once its list has applied every
 * pending adapter update (retrying every 10 ms for about a second), so they reach the bound item.
 * Holds the pager weakly.
 */
class PlayHandler<T : VideoListPager>(pager: T) : Handler(Looper.getMainLooper()) {

    private val mPager = WeakReference(pager)

    override fun handleMessage(msg: Message) {
        super.handleMessage(msg)
        val pager = mPager.get() ?: return
        if (pager.mRecyclerView.hasPendingAdapterUpdates()) {
            if (++pager.mHandlerRetryCount < 100) {
                val retry = obtainMessage(msg.what)
                retry.data = msg.data
                sendMessageDelayed(retry, 10)
            }
            return
        }
        pager.mHandlerRetryCount = 1
        val position = pager.mPageEntity.currentPosition
        when (msg.what) {
            pager.MSG_WHAT_PLAY -> pager.mVideoListAdapter.notifyItemChanged(position,
                PlayPayload(msg.data.getLong("autoType"), msg.data.getString("triggerType") ?: ""))
            pager.MSG_WHAT_RESUME -> {
                val player = pager.getCurrentPlayer()
                if (player == null || !player.resumePlay()) {
                    pager.mVideoListAdapter.notifyItemChanged(position, PAYLOAD_START_PLAY)
                }
            }
            pager.MSG_WHAT_SCROLL_NEXT -> {
                if (position + 1 < pager.mVideoListAdapter.data.size) {
                    pager.mRecyclerView.smoothScrollToPosition(position + 1)
                }
            }
        }
    }
}
