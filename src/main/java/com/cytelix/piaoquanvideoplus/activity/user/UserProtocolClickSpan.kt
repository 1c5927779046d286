/*
 * Same link span as ProtocolClickSpan, but it opens CommonWebViewActivity with PROTOCOL_ADDR_USER;
 * the two classes differ only in that constant.
 */
package com.cytelix.piaoquanvideoplus.activity.user

import android.content.Context
import android.graphics.Color
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View

import com.cytelix.piaoquanvideoplus.activity.CommonWebViewActivity
import com.cytelix.piaoquanvideoplus.common.PROTOCOL_ADDR_USER

class UserProtocolClickSpan(private val context: Context) : ClickableSpan() {
    override fun onClick(widget: View) {

        CommonWebViewActivity.launchActivity(this.context, "", PROTOCOL_ADDR_USER)
    }

    /**
     * Super is not called, so the text stays light gray without an underline instead of taking the
     * paint's link color.
     */
    override fun updateDrawState(ds: TextPaint) {
        ds.color = Color.LTGRAY
        ds.isUnderlineText = false
    }
}
