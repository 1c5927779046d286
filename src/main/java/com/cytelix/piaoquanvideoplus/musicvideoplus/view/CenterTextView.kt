package com.cytelix.piaoquanvideoplus.musicvideoplus.view

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import androidx.appcompat.widget.AppCompatTextView

/**
 * 文字居中显示的 TextView（音乐列表里的歌名）
 */
class CenterTextView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = android.R.attr.textViewStyle
) : AppCompatTextView(context, attrs, defStyleAttr) {
    init {
        gravity = Gravity.CENTER
    }
}
