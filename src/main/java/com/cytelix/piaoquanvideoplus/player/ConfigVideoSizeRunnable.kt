/*
 * Fits the player's texture container and thumbnail layout to the video's width and height within
 * the player's current size. It then reloads the cover image at the fitted size and logs the
 * values before and after. Once the layout params are set, it posts ConfigVideoSizeLogRunnable so
 * the container's measured size is logged later.
 */
package com.cytelix.piaoquanvideoplus.player

import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import com.cytelix.core.utils.LogUtils
import com.cytelix.piaoquanvideoplus.R
import com.cytelix.piaoquanvideoplus.util.getDp
import com.shuyu.gsyvideoplayer.utils.GSYVideoType
import kotlin.jvm.internal.Ref
import kotlin.math.min

/** 配置恢复视频大小 */
internal class ConfigVideoSizeRunnable(
    val player: BasePlayer,
    private val videoWidth: Int,
    private val videoHeight: Int
) : Runnable {

    override fun run() {
        val measuredWidth = player.measuredWidth
        val measuredHeight = player.measuredHeight
        // If the player has not been measured yet, the video's own width or height is used;
        // otherwise the laid-out width and height are.
        val controlW = if (measuredWidth == 0) videoWidth else player.width
        val controlH = if (measuredHeight == 0) videoHeight else player.height

        val dp = getDp(0)
        // This is the shrink factor when the video is wider than the control, e.g. 1920 in 1080
        // gives 1.78; otherwise it is 1.
        val radioW = if (videoWidth > controlW) videoWidth / controlW.toFloat() else 1f

        var newW = controlW
        var newH = videoHeight

        // For portrait video, fill the control height plus the getDp(0) offset, and widen newW by
        // the same ratio when that height is above the video's. E.g. 720x1280 in 1080x1920 with a
        // zero offset gives newW 1620.
        if (newH > videoWidth) {
            newH = controlH + dp
            if (newH > videoHeight) {
                newW = (newW * (newH / videoHeight.toFloat())).toInt()
            }
        } else if (newH <= videoWidth) {
            newW = controlW + dp
            if (radioW > 1) {
                newH = (newH / radioW).toInt()
            } else {
                if (videoWidth < newW) {
                    newH = (newH * (newW.toFloat() / videoWidth.toFloat())).toInt()
                }
            }
        }

        GSYVideoType.setShowType(4)

        val view = player.findViewById<ImageView>(R.id.thumbImage)
        view.scaleType = ImageView.ScaleType.CENTER_CROP

        LogUtils.d(player.TAG, "视频信息old： \npath=${player.playData?.videoPath} \n视频宽高:w=$videoWidth : h=$videoHeight   \n控件宽高:$controlW - $controlH \n修复宽高：$newW  $newH url=${player.playData?.videoPath}\n")

        // Keep both sides within the control, so the portrait example ends at 1080 wide.
        val finalW = min(controlW, newW)
        val finalH = min(controlH, newH)

        // 关键点 重新加载封面图
        player.loadCoverImage(finalW, finalH)

        val params = player.mTextureViewContainer.layoutParams as RelativeLayout.LayoutParams
        params.width = if (finalW > controlW) controlW else finalW
        params.height = if (finalH > controlH) controlH else finalH
        params.addRule(RelativeLayout.CENTER_IN_PARENT)
        player.mTextureViewContainer.layoutParams = params

        val params2 = player.mThumbImageViewLayout.layoutParams as RelativeLayout.LayoutParams
        params2.width = if (finalW > controlW) controlW else finalW
        params2.height = if (finalH > controlH) controlH else finalH
        params2.addRule(RelativeLayout.CENTER_IN_PARENT)
        player.mThumbImageViewLayout.layoutParams = params2
        player.mThumbImageViewLayout.visibility = View.VISIBLE

        LogUtils.d(player.TAG, "视频信息new： \npath=${player.playData?.videoPath} \n视频宽高:w=$videoWidth : h=$videoHeight   \n控件宽高:$controlW - $controlH \n修复宽高：$finalW  $finalH url=${player.playData?.videoPath}\n")

        val oldW = Ref.IntRef()
        oldW.element = controlW
        val oldHeight = Ref.IntRef()
        oldHeight.element = controlH

        // Runs later on the container's queue, after the new params are set, and passes the
        // pre-resize control size as the old values.
        player.mTextureViewContainer.post(ConfigVideoSizeLogRunnable(this, oldW, oldHeight))
    }
}
