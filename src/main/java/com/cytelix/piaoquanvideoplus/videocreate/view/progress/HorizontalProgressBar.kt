package com.cytelix.piaoquanvideoplus.videocreate.view.progress

import android.content.Context
import android.util.AttributeSet
import android.widget.ProgressBar

/** Horizontal progress bar of the draft download window. */
class HorizontalProgressBar @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    ProgressBar(context, attrs, android.R.attr.progressBarStyleHorizontal)
