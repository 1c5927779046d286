/*
 * Shows save-status text that hides itself after a delay. onTips resets the text color and routes
 * each UploadEvent type to start, stop or an error helper. All but start post a delayed CLOSE to
 * mHandler, which makes the view invisible, while start cancels any queued hide.
 */
package com.cytelix.piaoquanvideoplus.videocreate.view

import android.content.Context
import android.graphics.Color
import android.os.Handler
import android.os.Message
import android.util.AttributeSet
import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import com.cytelix.core.utils.LogUtils
import com.cytelix.piaoquanvideoplus.videocreate.service.DraftHandleService
import com.cytelix.piaoquanvideoplus.videocreate.service.UploadEvent
import org.jetbrains.anko.textColor

const val CLOSE = 1

class TimerTextView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : AppCompatTextView(context, attrs, defStyleAttr) {

    private var TAG = javaClass.simpleName


    /**
     * Built without a Looper, so it runs on the thread that creates the view; INVISIBLE keeps the
     * view's layout space.
     */
    private val mHandler = object : Handler() {
        override fun handleMessage(msg: Message?) {
            super.handleMessage(msg)
            if (msg != null) {
                when (msg.what) {
                    CLOSE -> {
                        LogUtils.d(TAG, "View.INVISIBLE")
                        visibility = View.INVISIBLE
                    }
                }
            }
        }
    }

    /**
     * Queues no hide of its own, so the text stays until a later stop or tip schedules one.
     */
    fun start() {
        LogUtils.d(TAG, "start")
        //先关闭
        mHandler.removeMessages(CLOSE)
        text = "\u81ea\u52a8\u4fdd\u5b58\u4e2d..."
        visibility = View.VISIBLE
    }

    /**
     * Only start cancels queued hides, so calling stop twice leaves two CLOSE messages pending.
     */
    fun stop() {
        LogUtils.d(TAG, "stop")
        text = "\u5185\u5bb9\u5df2\u4fdd\u5b58"
        visibility = View.VISIBLE
        mHandler.sendEmptyMessageDelayed(CLOSE, 1500)
    }

    private fun tips(tips: String) {
        LogUtils.d(TAG, "notNetTips")
        textColor = Color.parseColor("#EE0051")
        text = tips
        visibility = View.VISIBLE
        mHandler.sendEmptyMessageDelayed(CLOSE, 1500)
    }

    /**
     * Hides after 1000 ms, sooner than the 1500 ms used by stop and tips.
     */
    private fun notNetErrorTips() {
        LogUtils.d(TAG, "notNetErrorTips")
        textColor = Color.parseColor("#EE0051")
        text = "\u5185\u5bb9\u4fdd\u5b58\u5931\u8d25"
        visibility = View.VISIBLE
        mHandler.sendEmptyMessageDelayed(CLOSE, 1000)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        mHandler.removeMessages(CLOSE)
    }

    /**
     * start and stop set no color, so they show the color reset here; the error branches overwrite
     * it with their own.
     */
    fun onTips(event: UploadEvent) {
        textColor = Color.parseColor("#FFFFFF")
        when(event.type) {
            DraftHandleService.UploadType.START -> start()
            DraftHandleService.UploadType.STOP -> stop()
            DraftHandleService.UploadType.ERROR -> tips("\u540c\u6b65\u5931\u8d25:${event.errorMsg}")
            DraftHandleService.UploadType.NOT_NET_SAVE_SUCCESS -> tips("\u672c\u5730\u5185\u5bb9\u5df2\u4fdd\u5b58")
            DraftHandleService.UploadType.NOT_NET_SAVE_ERROR -> notNetErrorTips()
        }
    }
}
