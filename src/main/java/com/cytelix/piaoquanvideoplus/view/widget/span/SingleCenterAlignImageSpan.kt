package com.cytelix.piaoquanvideoplus.view.widget.span

import android.content.Context
import androidx.core.content.ContextCompat

/**
 * [CenterAlignImageSpan] of a drawable resource at its own size.
 */
class SingleCenterAlignImageSpan(context: Context, resId: Int) :
    CenterAlignImageSpan(ContextCompat.getDrawable(context, resId)?.apply { setBounds(0, 0, intrinsicWidth, intrinsicHeight) })
