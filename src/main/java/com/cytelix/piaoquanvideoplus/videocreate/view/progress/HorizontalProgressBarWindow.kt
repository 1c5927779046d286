/*
 * Shows a full-screen dialog with a horizontal progress bar for a draft download, and fills the
 * bar with simulated progress until it is closed. Touches outside the dialog do not close it. The
 * companion holds the shared state: the last window shown, the draft id and the progress counter.
 * show() opens the window. onCreate resets progress to 1 and starts a handler loop that raises it
 * with longer and longer delays. update() sets the bar directly, and dismiss() fills the bar to
 * 100 and stops the loop. Pressing back or the close icon posts a cancel-download event for the
 * stored draft id, closes the dialog, clears the id and finishes any open VideoCreateActivity.
 */
package com.cytelix.piaoquanvideoplus.videocreate.view.progress

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.view.ViewGroup
import android.widget.ImageView
import com.cytelix.piaoquanvideoplus.App
import com.cytelix.piaoquanvideoplus.R
import com.cytelix.piaoquanvideoplus.videocreate.activity.VideoCreateActivity
import com.cytelix.piaoquanvideoplus.videocreate.draft.ExDraftData
import com.cytelix.piaoquanvideoplus.videocreate.service.DispatchDraftHandleMessage
import com.cytelix.piaoquanvideoplus.videocreate.service.DraftHandleService
import org.greenrobot.eventbus.EventBus

const val UPDATE = 0
const val DELAYMILLIS = 3000L

class HorizontalProgressBarWindow : Dialog {

    companion object {
        /**
         * Shared by every window, so opening a new window resets it for all of them.
         */
        var mProgress = 1
        var mDraftId = ""

        var mHorizontalProgressBarWindow: HorizontalProgressBarWindow? = null
        fun show(context: Context, draftId: String) {
            mDraftId = draftId
            val window = HorizontalProgressBarWindow(context, R.style.translucent_dialog_theme)
            window.setCanceledOnTouchOutside(false)
            window.show()
            mHorizontalProgressBarWindow = window
        }

        fun update(progress: Int) {
            mHorizontalProgressBarWindow?.updateProgress(progress)
        }

        fun dismiss() {
            mHorizontalProgressBarWindow?.updateProgress(100)
            mHorizontalProgressBarWindow?.dismiss()
            // Removing pending UPDATE messages ends the loop, because each tick schedules the next
            // one.
            mHandler.removeMessages(UPDATE)
        }

        // Advances the simulated progress, ticking more slowly as it gets higher
        private val mHandler = object : Handler() {
            override fun handleMessage(msg: Message?) {
                super.handleMessage(msg)
                when (msg?.what) {
                    UPDATE -> {
                        // Delay per step: below 50 it is 3 s; from 50 to 79 it is 15 s; from 80 to
                        // 89 it is 90 s; from 90 to 95 it is 180 s. So going from 1 to 50 takes 49
                        // ticks of 3 s each.
                        if (mProgress < 50) {
                            sendEmptyMessageDelayed(UPDATE, DELAYMILLIS)
                        } else if (mProgress in 50..79) {
                            sendEmptyMessageDelayed(UPDATE, 5 * DELAYMILLIS)
                        } else if (mProgress in 71..79) {
                            sendEmptyMessageDelayed(UPDATE, 10 * DELAYMILLIS)
                        } else if (mProgress in 80..89) {
                            sendEmptyMessageDelayed(UPDATE, 30 * DELAYMILLIS)
                        } else if (mProgress in 90..95) {
                            sendEmptyMessageDelayed(UPDATE, 60 * DELAYMILLIS)
                        } else if (mProgress in 95..99) {
                            // The return skips both the reschedule and the increment. At 95 the
                            // tick schedules once more and raises progress to 96. At 96 the loop
                            // stops, so simulated progress never passes 96.
                            return
                        }

                        // The next tick is already scheduled above, so each handled tick moves the
                        // bar up by exactly one.
                        mProgress++
                        update(mProgress)
                    }
                }
            }
        }
    }

    constructor(context: Context) : this(context, 0)
    constructor(context: Context, themeResId: Int) : super(context, themeResId)

    constructor(context: Context, cancelable: Boolean, cancelListener: DialogInterface.OnCancelListener?) : super(context, cancelable, cancelListener)

    private fun updateProgress(progress: Int) {
        findViewById<HorizontalProgressBar>(R.id.horizontal_progressbar)?.progress = progress
    }

    override fun onBackPressed() {
        // Dialog's default back handling cancels the dialog when it is cancelable, and only after
        // that is the draft cancelled.
        super.onBackPressed()
        cancel_()
    }

    private fun finishVideoCreateActivity() {
        // Only the first VideoCreateActivity in the list is finished.
        val activity = App.get()
                .activities
                .firstOrNull { it is VideoCreateActivity }
        activity?.finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_horizontal_progressbar)
        // Set after setContentView so the window fills the whole screen.
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)

        findViewById<HorizontalProgressBar>(R.id.horizontal_progressbar).max = 100
        findViewById<HorizontalProgressBar>(R.id.horizontal_progressbar).progress = 1
        mProgress = 1
        // Sent without delay, so the bar moves to 2 as soon as the dialog is created.
        mHandler.sendEmptyMessage(UPDATE)
        findViewById<ImageView>(R.id.close_download).setOnClickListener {
            cancel_()
        }
    }

    private fun cancel_() {
        // 取消下载
        EventBus.getDefault().post(DispatchDraftHandleMessage(DraftHandleService.HandleType.CANCEL_DOWNLOAD, ex = ExDraftData(draftId = mDraftId)))
        // Inside the instance this calls Dialog's own dismiss, not the companion's, so the bar is
        // not set to 100.
        dismiss()
        mDraftId = ""
        mHandler.removeMessages(UPDATE)
        finishVideoCreateActivity()
    }
}
