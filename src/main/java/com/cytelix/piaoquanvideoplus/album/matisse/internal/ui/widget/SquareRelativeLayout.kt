/*
 * Passes the width spec as the height spec too, so the layout comes out square at whatever width
 * its parent gives, even when asked for a WRAP_CONTENT height.
 */
package com.cytelix.piaoquanvideoplus.album.matisse.internal.ui.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.RelativeLayout

/** A RelativeLayout as high as it is wide. */
class SquareRelativeLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    RelativeLayout(context, attrs, defStyleAttr) {

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, widthMeasureSpec)
    }
}
