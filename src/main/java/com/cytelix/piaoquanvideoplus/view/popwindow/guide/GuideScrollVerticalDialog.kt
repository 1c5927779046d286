package com.cytelix.piaoquanvideoplus.view.popwindow.guide

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.TranslateAnimation
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.cytelix.piaoquanvideoplus.R

/**
 * Full-screen guide that shows, with a moving arrow, that the list scrolls up for the next video;
 * a tap anywhere closes it. [horizontal] guides a left scroll instead.
 */
open class GuideScrollVerticalDialog(context: Context, private val horizontal: Boolean = false) : Dialog(context) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.layout_dialog_scroll_guide)
        window?.setBackgroundDrawableResource(android.R.color.transparent)
        window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        setCanceledOnTouchOutside(true)
        findViewById<LinearLayout>(R.id.guide_root_view).setOnClickListener { dismiss() }
        findViewById<TextView>(R.id.guide_text).text = if (horizontal) "左滑查看更多" else "上滑查看更多视频"
        val arrow = findViewById<ImageView>(R.id.guide_arrow_image)
        // The arrow image points left; turned a quarter it points up.
        arrow.rotation = if (horizontal) 0f else 90f
        val distance = 40 * context.resources.displayMetrics.density
        val animation = if (horizontal) TranslateAnimation(0f, -distance, 0f, 0f) else TranslateAnimation(0f, 0f, 0f, -distance)
        animation.duration = 800
        animation.repeatCount = Animation.INFINITE
        animation.repeatMode = Animation.RESTART
        arrow.startAnimation(animation)
    }
}
