/*
 * When run, places the TextView relative to the tips view's mLocationRect: moved right by a shared
 * padding and down by 40 dp.
 */
package com.cytelix.piaoquanvideoplus.videocreate.view

import android.widget.TextView
import com.cytelix.piaoquanvideoplus.util.dp
import kotlin.jvm.internal.Ref

internal class TextLocationRunnable(
    private val view: TextView,
    private val tempPadding: Ref.FloatRef,
    private val tipsView: VideoCreateTipsView
) : Runnable {

    /**
     * The padding Ref is read at run time, and toInt truncates it, so 12.7 gives 12. Only the left
     * edge shifts, narrowing the text by that amount, while top and bottom both move.
     */
    override fun run() {
        //  修改提示信息的位置
        view.layout(
            tipsView.mLocationRect.left + tempPadding.element.toInt(),
            tipsView.mLocationRect.top + 40.dp,
            tipsView.mLocationRect.right,
            tipsView.mLocationRect.bottom + 40.dp
        )
    }
}
