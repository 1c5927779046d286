/*
 * Holds four fixed edges and, when run, lays the ImageView out at exactly those bounds.
 */
package com.cytelix.piaoquanvideoplus.videocreate.view

import android.widget.ImageView

internal class ImageBoundsRunnable(
    private val view: ImageView,
    private val tipsImageIcon: Int,
    private val left: Int,
    private val top: Int,
    private val right: Int,
    private val bottom: Int
) : Runnable {

    /**
     * Calling layout directly skips requestLayout, so a later layout pass may replace these
     * bounds.
     */
    override fun run() {
        //  修改提示信息的位置
        view.layout(left, top, right, bottom)
    }
}
