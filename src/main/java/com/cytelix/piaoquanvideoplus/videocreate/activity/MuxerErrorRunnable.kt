/*
 * A Runnable handles a failed mux on the activity. It first reports the error message as an event.
 * It then resets the progress bar, shows the error layout and hides the progress text. Last, it
 * opens a centered popup that shows the reason. The error layout and the popup button each lead to
 * activity.retryMux(), so the user can start a new mux from either one.
 */
package com.cytelix.piaoquanvideoplus.videocreate.activity

import android.content.Context
import android.view.View
import android.widget.LinearLayout
import android.widget.ProgressBar
import com.lxj.xpopup.XPopup
import com.cytelix.piaoquanvideoplus.R
import com.cytelix.piaoquanvideoplus.common.BizTypeAndObjectType
import com.cytelix.piaoquanvideoplus.common.bizTypeAndObjectTypeReport
import com.cytelix.piaoquanvideoplus.view.popwindow.CenterTipsWindow

internal class MuxerErrorRunnable(private val activity: CardPointMuxerActivity, private val error:String) : Runnable {
    override fun run() {

        // The event is tagged with the activity's root page source, and the raw error text goes in
        // the "message" entry.
        bizTypeAndObjectTypeReport(
                BizTypeAndObjectType("cardpoint_muxer_error","muxerTrack",activity.mRootPageSource)
                ,mapOf("message" to error)
                ,"shanyinApp_publishSyncedUp")

        //进度归零,显示错误ui
        val progressBar = activity.findViewById<ProgressBar>(R.id.muxer_progress_bar)
        progressBar.progress = 0
        val errorLayout = activity.findViewById<LinearLayout>(R.id.error_layout)
        errorLayout.visibility = View.VISIBLE
        // Each run sets this listener again, replacing any earlier one instead of adding another.
        activity.findViewById<LinearLayout>(R.id.error_layout).setOnClickListener{
            activity.retryMux()
        }
        val textContainer = activity.findViewById<LinearLayout>(R.id.progress_text_container)
        textContainer.visibility = View.GONE

        // The shadow background stays on, and the popup does not move for the keyboard; its
        // confirm action starts the mux again.
        XPopup.Builder(activity as Context)
            .moveUpToKeyboard(false)
            .hasShadowBg(true)
            .asCustom(
                CenterTipsWindow(
                    activity as Context,
                    "重新合成",
                    "合成失败",
                    "原因：$error",
                    {
                        activity.retryMux()
                    }
                )
            )
            .show()
    }

}
