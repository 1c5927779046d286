/*
 * A FrameLayout that inflates layout_player_float_view into itself. The two shorter constructors
 * delegate to the primary one, so the init block inflates exactly once per instance, whichever
 * constructor is used.
 */
package com.cytelix.piaoquanvideoplus.musicvideoplus.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout

import com.cytelix.piaoquanvideoplus.R

class PlayerFloatView(context: Context, attrs: AttributeSet?, defStyleAttr: Int) :
    FrameLayout(context, attrs, defStyleAttr) {
    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    init {
        LayoutInflater.from(context).inflate(R.layout.layout_player_float_view, this)
    }

}
