package com.cytelix.piaoquanvideoplus.view.gallery

import android.content.Context
import android.util.AttributeSet
import androidx.recyclerview.widget.RecyclerView

/**
 * RecyclerView whose flings run at [flingScale] of the finger's speed, so paging through cards
 * moves one card at a time.
 */
class SpeedRecyclerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : RecyclerView(context, attrs, defStyleAttr) {

    var flingScale = 0.5f

    override fun fling(velocityX: Int, velocityY: Int): Boolean =
        super.fling((velocityX * flingScale).toInt(), (velocityY * flingScale).toInt())
}
