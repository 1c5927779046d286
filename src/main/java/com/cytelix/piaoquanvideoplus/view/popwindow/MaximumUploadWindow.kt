/*
 * Centered dialog that shows a fixed two-line message about the upload limit. Its close icon is
 * the only dismissal the window itself wires up.
 */
package com.cytelix.piaoquanvideoplus.view.popwindow

import android.content.Context
import android.widget.ImageView
import android.widget.TextView

import com.lxj.xpopup.core.CenterPopupView
import com.cytelix.piaoquanvideoplus.R

class MaximumUploadWindow(context: Context) : CenterPopupView(context) {

    override fun onCreate() {
        super.onCreate()
        // The embedded newline splits the message over two lines.
        findViewById<TextView>(R.id.maximum_upload_count_text).text =
            "已有5个视频正在上传\n" +
                    "稍后再传新的视频吧"

        findViewById<ImageView>(R.id.maximum_upload_window_close)
            .setOnClickListener {
                dismiss()
            }
    }

    override fun getImplLayoutId(): Int {
        return R.layout.layout_maximum_upload_window
    }
}
