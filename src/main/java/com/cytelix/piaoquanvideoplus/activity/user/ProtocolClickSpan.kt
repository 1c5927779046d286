/*
 * Turns a span of text into a link that opens CommonWebViewActivity with PROTOCOL_ADDR when
 * tapped.
 */
package com.cytelix.piaoquanvideoplus.activity.user

import android.content.Context
import android.graphics.Color
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View

import com.cytelix.piaoquanvideoplus.activity.CommonWebViewActivity
import com.cytelix.piaoquanvideoplus.common.PROTOCOL_ADDR

class ProtocolClickSpan(private val context: Context) : ClickableSpan() {
    override fun onClick(widget: View) {

        CommonWebViewActivity.launchActivity(this.context, "", PROTOCOL_ADDR)
    }

    /**
     * Skips super, so the default link color and underline never apply; the span draws light gray
     * and plain.
     */
    override fun updateDrawState(ds: TextPaint) {
        ds.color = Color.LTGRAY
        ds.isUnderlineText = false
    }
}
