/*
 * Builds styled, clickable title text for a TextView. An optional topic prefix comes first: an
 * icon, the topic name, and a tap that opens the topic detail screen. The title then follows in
 * dark gray. All spans go onto one SpannableStringBuilder in append order, so each span's range is
 * taken from the builder length right after its text is added.
 */
package com.cytelix.piaoquanvideoplus.community.bean

import android.content.Context
import android.graphics.Color
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.cytelix.piaoquanvideoplus.R
import com.cytelix.piaoquanvideoplus.bean.VideoBean
import com.cytelix.piaoquanvideoplus.common.videoActionReport
import com.cytelix.piaoquanvideoplus.community.activity.TopicDetailActivity
import com.cytelix.piaoquanvideoplus.view.comment.ClickLinkedMovementMethod
import com.cytelix.piaoquanvideoplus.view.widget.span.SingleCenterAlignImageSpan

fun buildTopicText(context: Context, topicInfo: TopicInfo?, titleContent: String?, textView: TextView, topicIconRes: Int, goneIfEmpty: Boolean = true,checkTopicStatus: Boolean = false, videoBean: VideoBean? = null) {
    // The view is hidden only when all three hold: there is no topic, no title text, and
    // goneIfEmpty is true. Otherwise it is shown even if nothing ends up in the builder.
    if (topicInfo == null && titleContent.isNullOrEmpty() && goneIfEmpty) {
        textView.visibility = View.GONE
    } else {
        textView.visibility = View.VISIBLE
        val builder = SpannableStringBuilder()
        if (topicInfo != null) {
            // The "#" is a placeholder character that the image span over 0..1 draws in place of.
            builder.append("#")
            // 将图标添加到TextView中
            builder.setSpan(SingleCenterAlignImageSpan(context, topicIconRes), 0,
                    1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            builder.append(topicInfo.name + "  ")
            builder.setSpan(ForegroundColorSpan(Color.parseColor("#2782D7")), builder.length - topicInfo.name.length, builder.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            // The click span starts at 0, so the icon, the name and the trailing spaces are all
            // tappable.
            builder.setSpan(object : ClickableSpan() {
                override fun onClick(widget: View) {
                    // With checkTopicStatus set, taps on an unavailable topic do nothing. Without
                    // it, every tap reports the action (when a video is given) and opens the
                    // topic.
                    if (checkTopicStatus) {
                        if (topicInfo.isAvailable) {
                            videoBean?.let { videoActionReport(it, "videoClickTopic") }
                            TopicDetailActivity.launchActivity(context, topicInfo)
                        }
                    } else {
                        videoBean?.let { videoActionReport(it, "videoClickTopic") }
                        TopicDetailActivity.launchActivity(context, topicInfo)
                    }

                }

                override fun updateDrawState(ds: TextPaint) {
                    // This replaces the default link look, so the prefix is drawn in the resource
                    // blue with no underline.
                    ds.color = ContextCompat.getColor(context, R.color.c_2782D7)
                    ds.isUnderlineText = false
                }
            }, 0, builder.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        val s = titleContent ?: ""
        builder.append(s)
        // SPAN_EXCLUSIVE_INCLUSIVE lets text inserted at the end of the title take the same gray.
        builder.setSpan(ForegroundColorSpan(Color.parseColor("#333333")), builder.length - s.length, builder.length, Spanned.SPAN_EXCLUSIVE_INCLUSIVE)
        textView.text = builder
        // Clickable spans only receive taps when the TextView has a link-handling movement method.
        textView.movementMethod = ClickLinkedMovementMethod.getInstance()
    }

}
