/*
 * A SurfaceView that resizes itself to a width/height ratio within given bounds, sums clip
 * durations into a running total, and tracks whether preview is playing. startPreview sets the
 * playing flag, onPause, onStop and onDestroy clear it, and the other callbacks leave state
 * unchanged.
 */
package com.cytelix.piaoquanvideoplus.musicvideoplus.view

import android.content.Context
import android.util.AttributeSet
import android.view.SurfaceView
import com.blankj.utilcode.util.LogUtils
import com.cytelix.piaoquanvideoplus.musicvideoplus.bean.CardPointMusicItem
import com.cytelix.piaoquanvideoplus.videocreate.bean.AlbumMediaItem
import com.cytelix.piaoquanvideoplus.videocreate.util.CreateUtil

class CardPointSurfaceView : SurfaceView {

    // 视频总时长
    private var mVideoDuration = 0L
    // 是否已经在播放状态
    private var isPlayed = false

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    )

    /**
     * 适配屏幕大小
     * @param maxWidth 最大宽度
     * @param maxHeight 最大高度
     * @param widthHeightRatio 宽高比例
     * */
    fun adjustPlayerSize(
        maxWidth: Int,
        maxHeight: Int,
        widthHeightRatio: Float
    ) {
        // The result is read as width at index 0 and height at index 1.
        var widthAndHeight = CreateUtil.calculateWidthAndHeight(
            maxWidth, maxHeight,
            widthHeightRatio
        )
        // Assumes the view already has layout params, as it does once added to a parent;
        // reassigning them below applies the new size through a layout request.
        val layoutParams = this.layoutParams
        layoutParams.width = widthAndHeight[0]
        layoutParams.height = widthAndHeight[1]
        this.layoutParams = layoutParams
        LogUtils.d(
            "速率转换",
            "adjustPlayerSize= width=${layoutParams.width} height=${layoutParams.height}"
        )
    }

    /**
     * 同步设置媒体数据
     * */
    fun insertMediaClips(medias: MutableList<AlbumMediaItem>?) {
        // A null or empty list is ignored and leaves the total unchanged.
        if (!medias.isNullOrEmpty()) {
            // Iterating over a copy lets the loop append to medias without a
            // ConcurrentModificationException.
            for (item in medias.toList()) {
                // Clips shorter than 1000 count as 1000: durations 400 and 2500 add 3500, and the
                // total keeps growing across calls.
                if (item.duration < 1000) {
                    mVideoDuration += 1000
                } else {
                    mVideoDuration += item.duration
                }
                medias.add(item)
            }

        }
    }

    /**
     * 添加背景音乐
     * */
    fun addBgmMusic( musicItem:CardPointMusicItem){

    }

    /**
     * 开始预览
     * */
    fun startPreview(repeat: Boolean) {
        isPlayed = true

    }

    /**
     * 恢复
     * */
    fun onResume() {

    }

    /**
     * 暂停
     * */
    fun onPause() {
        // onResume does not set the flag back; only startPreview does.
        isPlayed = false

    }

    /**
     * 停止
     * */
    fun onStop() {
        isPlayed = false

    }

    /**
     * 释放
     * */
    fun onDestroy() {
        isPlayed = false
    }
}
