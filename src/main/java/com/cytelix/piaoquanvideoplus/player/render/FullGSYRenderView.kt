package com.cytelix.piaoquanvideoplus.player.render

import android.content.Context
import android.view.ViewGroup
import com.shuyu.gsyvideoplayer.render.GSYRenderView
import com.shuyu.gsyvideoplayer.render.glrender.GSYVideoGLViewBaseRender
import com.shuyu.gsyvideoplayer.render.view.GSYTextureView
import com.shuyu.gsyvideoplayer.render.view.GSYVideoGLView
import com.shuyu.gsyvideoplayer.render.view.listener.IGSYSurfaceListener
import com.shuyu.gsyvideoplayer.utils.MeasureHelper

/**
 * A render view that always fills its container, cropping the video's overflow (grid cells of any
 * shape), whatever the global show type is.
 */
class FullGSYRenderView : GSYRenderView() {

    override fun addView(
        context: Context, textureViewContainer: ViewGroup, rotate: Int,
        gsySurfaceListener: IGSYSurfaceListener?,
        videoParamsListener: MeasureHelper.MeasureFormVideoParamsListener?,
        effect: GSYVideoGLView.ShaderInterface?, transform: FloatArray?,
        customRender: GSYVideoGLViewBaseRender?, mode: Int
    ) {
        val textureView = object : GSYTextureView(context, videoParamsListener) {
            override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
                val width = getDefaultSize(0, widthMeasureSpec)
                val height = getDefaultSize(0, heightMeasureSpec)
                val videoWidth = videoParamsListener?.currentVideoWidth ?: 0
                val videoHeight = videoParamsListener?.currentVideoHeight ?: 0
                if (videoWidth <= 0 || videoHeight <= 0 || width <= 0 || height <= 0) {
                    setMeasuredDimension(width, height)
                } else if (videoWidth.toLong() * height > width.toLong() * videoHeight) {
                    setMeasuredDimension((height.toLong() * videoWidth / videoHeight).toInt(), height)
                } else {
                    setMeasuredDimension(width, (width.toLong() * videoHeight / videoWidth).toInt())
                }
            }
        }
        textureView.setIGSYSurfaceListener(gsySurfaceListener)
        textureView.rotation = rotate.toFloat()
        mShowView = textureView
        addToParent(textureViewContainer, textureView)
    }
}
