/*
 * Bottom sheet whose two rows are looked up in contentView during init: cancel only dismisses,
 * while delete calls the listener's onDelete and then dismisses, so the deletion itself is left to
 * the caller.
 */
package com.cytelix.piaoquanvideoplus.musicvideoplus.user.view

import android.content.Context
import android.widget.RelativeLayout
import com.bytesflow.musicvideoplus.duoshan.R
import com.cytelix.piaoquanvideoplus.view.BaseBottomView

class VideoMoreOptionsWindow(ctx: Context, backgroundAlpha:Boolean,videoMoreOptionListener: VideoMoreOptionListener) : BaseBottomView(ctx,backgroundAlpha) {
    init {
        contentView.findViewById<RelativeLayout>(R.id.cancel).setOnClickListener {
            dismiss()
        }
        contentView.findViewById<RelativeLayout>(com.cytelix.piaoquanvideoplus.R.id.delete).setOnClickListener {
            // onDelete runs before dismiss, so the callback fires while the window is still
            // showing.
            videoMoreOptionListener.onDelete()
            dismiss()
        }
    }
    override fun getLayoutId(): Int {
        return com.cytelix.piaoquanvideoplus.R.layout.layout_video_more_options
    }
    interface VideoMoreOptionListener{
        fun onDelete()
    }
}
