/*
 * When run, places the ImageView exactly over the tips view's mLocationRect.
 */
package com.cytelix.piaoquanvideoplus.videocreate.view

import android.widget.ImageView

internal class ImageLocationRunnable(
    private val view: ImageView,
    private val tipsView: VideoCreateTipsView,
    private val curViewImageIcon: Int
) : Runnable {

    /**
     * The rect is read at run time, not at construction, so the latest edges in mLocationRect
     * apply.
     */
    override fun run() {
        //  修改提示信息的位置
        view.layout(
            tipsView.mLocationRect.left,
            tipsView.mLocationRect.top,
            tipsView.mLocationRect.right,
            tipsView.mLocationRect.bottom
        )
    }
}
